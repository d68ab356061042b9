/*
 * Builds the find/replace panel for an editor text search: small composable pieces (inputs,
 * occurrence navigation, option toggles, replace controls, close button), each wrapped in its own
 * boundary and bound to a TextSearchSessionEntity plus a State holding the current
 * TextSearchEditor. Keyboard behaviour comes from context actions made by searchAction, which
 * launch a suspend callback with the session; commonSearchContextActions gives both inputs the
 * same navigation, selection and, in REPLACE mode, replacement actions. Replacing goes through
 * replace, which captures the matched intervals and text, expands group references and escapes via
 * prepareReplacement, moves to the next occurrence and then applies every edit in one change.
 * Focus traversal between controls indexes a shared focusTargets list, and some indices shift by
 * one when replace mode is active. Mode and query updates are always written inside change blocks.
 */
package fleet.frontend.ui.editor

import andel.editor.Editor
import andel.intervals.Interval
import andel.intervals.Intervals
import andel.text.charSequence
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.takeIfExists
import fleet.compose.foundation.overrideContextActions
import fleet.compose.theme.LaunchedBackgroundEffect
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.GhostButton
import fleet.compose.theme.components.Text
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.components.ToggleButton
import fleet.compose.theme.components.buttonStyle
import fleet.compose.theme.components.ghostButtonStyle
import fleet.compose.theme.components.ghostToggleButtonStyle
import fleet.compose.theme.components.modifiers.tooltip
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.testData
import fleet.compose.theme.theme
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.intentCallback
import fleet.frontend.actions.reportedActions
import fleet.frontend.editor.SearchMode
import fleet.frontend.editor.TextSearchEditor
import fleet.frontend.editor.TextSearchQuery
import fleet.frontend.editor.TextSearchSessionEntity
import fleet.frontend.editor.TextSearchStatus
import fleet.frontend.editor.closeTextSearch
import fleet.frontend.editor.pattern
import fleet.frontend.editor.selectAllOccurrences
import fleet.frontend.editor.selectNextOccurrence
import fleet.frontend.icons.IconKeys
import fleet.frontend.ui.db.dbCell
import fleet.frontend.ui.gotoPanel.textSearchQueryPlaceholder
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.rete.matchesFlow
import fleet.kernel.rete.query
import fleet.kernel.saga
import fleet.util.EnumSet
import fleet.util.enumSetOf
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import androidx.compose.runtime.currentComposer
import noria.NoriaContext
import noria.NoriaRowScope
import noria.composable
import noria.ReadScope
import noria.StateCell
import noria.model.Action
import noria.model.ActionId
import noria.model.CommonTrigger
import noria.model.ThemeKey
import noria.model.buildAction
import noria.model.components.TextInputData
import noria.ui.components.TextInput
import noria.ui.components.TextInputTextStyle
import noria.ui.components.borderlessTransparentTextInputStyle
import noria.ui.components.textInputModel
import noria.ui.core.boundary
import org.jetbrains.annotations.Nls

/**
 * Builds the context actions shared by the search and replace inputs. The replace pair is added
 * only when the session still exists and is in REPLACE mode, decided when the modifier is built,
 * so a mode switch takes effect on the next composition. Each action lambda reads editor.value
 * when it runs, so it acts on the editor current at that moment, not the one seen at composition.
 */
private fun Modifier.commonSearchContextActions(
    session: TextSearchSessionEntity,
    editor: State<TextSearchEditor>,
    pluginScope: CoroutineScope,
): Modifier {
    // takeIfExists makes a deleted session count as not replacing, so no replace actions are added
    // instead of reading a removed entity.
    val replaceActions = if (session.takeIfExists()?.isReplaceActive() == true) {
        listOf(
            searchAction(session, EditorSearchPanelActionIds.ReplaceOne.id, "Replace", CommonTrigger.ReplaceOne) {
                editor.value.replaceOne(pluginScope, it)
            },
            searchAction(session, EditorSearchPanelActionIds.ReplaceAll.id, "Replace All", CommonTrigger.ReplaceAll) {
                editor.value.replaceAll(pluginScope, it)
            }
        )
    } else {
        emptyList()
    }

    // The conditional replace actions are spread in last, after the always-present selection,
    // clear and navigation actions.
    return overrideContextActions(
        searchAction(session, EditorSearchPanelActionIds.AddAllToSelection.id, "Select All Occurrences", CommonTrigger.SelectAllOccurrences) {
            selectAllOccurrences(it, editor.value)
        },
        searchAction(session, EditorSearchPanelActionIds.AddNextToSelection.id, "Add Next Occurrence to Selection", CommonTrigger.AddNextOccurrence) {
            // Paired with the labels above, the third argument picks the direction (true = next)
            // and the fourth whether the occurrence is added to the selection rather than
            // replacing it.
            selectNextOccurrence(it, editor.value, true, true)
        },
        searchAction(session, EditorSearchPanelActionIds.AddPrevToSelection.id, "Add Previous Occurrence to Selection", CommonTrigger.AddPrevOccurrence) {
            selectNextOccurrence(it, editor.value, false, true)
        },

        searchAction(session, EditorSearchPanelActionIds.Clear.id, "Clear Search", CommonTrigger.Cancel) {
            // closeTextSearch mutates the session entity, so it has to run inside change.
            change {
                closeTextSearch(it)
            }
        },

        searchAction(
            session,
            EditorSearchPanelActionIds.SelectNext.id,
            "Next Occurrence",
            setOf(CommonTrigger.ArrowDown, CommonTrigger.NextOccurrence),
        ) {
            selectNextOccurrence(it, editor.value, true, false)
        },
        searchAction(
            session,
            EditorSearchPanelActionIds.SelectPrev.id,
            "Previous Occurrence",
            setOf(CommonTrigger.ArrowUp, CommonTrigger.PrevOccurrence),
        ) {
            selectNextOccurrence(it, editor.value, false, false)
        },

        *replaceActions.toTypedArray()
    )
}


@Composable
fun NoriaContext.EditorSearchPanel(
    session: TextSearchSessionEntity,
    editor: State<TextSearchEditor>,
    modifier: Modifier = Modifier,
    availableSearchModes: EnumSet<SearchMode> = enumSetOf(SearchMode.FIND, SearchMode.REPLACE),
) {
    // Throws IllegalStateException for an empty mode set before anything is composed.
    check(availableSearchModes.isNotEmpty()) {
        "Don't create the text search session if no modes are allowed"
    }

    boundary(EditorSearchPanelBoundary(session, availableSearchModes, modifier, editor))
}

/**
 * Unlike the hide action, expanding only sets the mode and does not move focus.
 */
internal fun expandReplaceSectionAction(session: TextSearchSessionEntity, pluginScope: PluginScope): Action =
    buildAction(EditorSearchPanelActionIds.ExpandReplaceSection.id, "Expand Replace Section") {
        shortcut(CommonTrigger.Replace)
        intentCallback(pluginScope) {
            session.mode = SearchMode.REPLACE
        }
    }

internal fun hideReplaceSectionAction(
    session: TextSearchSessionEntity,
    findFieldFocusRequester: FocusRequester,
    pluginScope: PluginScope,
): Action =
    buildAction(EditorSearchPanelActionIds.HideReplaceSection.id, "Hide Replace Section") {
        // The Find shortcut collapses back to find-only mode.
        shortcut(CommonTrigger.Find)
        callback {
            // Runs in a coroutine so focus is requested only after the mode change has been
            // committed by change.
            pluginScope.launch {
                change { session.mode = SearchMode.FIND }
                findFieldFocusRequester.requestFocus()
            }
        }
    }

@Composable
internal fun NoriaContext.SearchView(
    session: TextSearchSessionEntity,
    editor: State<TextSearchEditor>,
    focusTargets: List<FocusRequester>,
    modifier: Modifier = Modifier,
) {
    // IntrinsicSize.Max lets children using fillMaxHeight, such as VerticalSeparator, stretch to
    // the tallest sibling; focusGroup keeps the row's controls together for focus traversal.
    boundary { composable {
        Row(
            modifier
                .height(IntrinsicSize.Max)
                .focusGroup(),
            horizontalArrangement = SearchPanelArrangement,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The row content comes from a closure object invoked through a NoriaRowScope built
            // from the current composer and this RowScope.
            EditorSearchPanelSearchViewClosure1x1(session, editor, focusTargets).invoke(NoriaRowScope(currentComposer, this))
        }
    } }
}

@Composable
internal fun NoriaContext.ReplaceView(
    session: TextSearchSessionEntity,
    editor: State<TextSearchEditor>,
    focusTargets: List<FocusRequester>,
    modifier: Modifier = Modifier,
) {
    // Same row layout as SearchView, with content from the replace closure.
    boundary { composable {
        Row(
            modifier
                .height(IntrinsicSize.Max)
                .focusGroup(),
            horizontalArrangement = SearchPanelArrangement,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            EditorSearchPanelReplaceViewClosure1x1(session, editor, focusTargets).invoke(NoriaRowScope(currentComposer, this))
        }
    } }
}

@Composable
internal fun NoriaContext.ToggleReplaceButton(
    session: TextSearchSessionEntity,
    findFieldFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    boundary { composable {
        // The icon and the tooltip shortcut describe what a click will do: in REPLACE mode a down
        // chevron with the Find shortcut (collapse), otherwise a right chevron with the Replace
        // shortcut (expand).
        val (iconKey, trigger) = when (session.mode) {
            SearchMode.REPLACE -> IconKeys.ChevronDown to CommonTrigger.Find
            else -> IconKeys.ChevronRight to CommonTrigger.Replace
        }
        val pluginScope = getCurrent(LocalPluginScope)
        GhostButton(iconKey, modifier = modifier.tooltip("Toggle Replace", trigger)) {
            pluginScope.launch {
                change {
                    // The mode is re-read inside change, so the toggle flips whatever mode is
                    // current at commit time rather than the one captured during composition.
                    session.mode = if (session.isReplaceActive()) SearchMode.FIND else SearchMode.REPLACE
                }
                // Focus returns to the find field after either toggle direction.
                findFieldFocusRequester.requestFocus()
            }
        }
    } }
}

@Composable
internal fun NoriaContext.ReplaceTextInput(
    session: TextSearchSessionEntity,
    editor: State<TextSearchEditor>,
    modifier: Modifier = Modifier,
) {
    boundary { composable {
        // The input state is a dbCell built from two closures over the session.
        val replaceTextInput = dbCell(EditorSearchPanelReplaceTextInputReplaceTextInputClosure1x1(session), EditorSearchPanelReplaceTextInputReplaceTextInputClosure1x2(session))
        val pluginScope = getCurrent(LocalPluginScope)
        // On top of the shared actions, the replace input maps WrapLine to replacing one match,
        // ConfirmDialog to replacing all, and InsertNewlineCharacter to inserting a literal
        // newline into the replacement text.
        SearchInput(
            modifier
                .commonSearchContextActions(session, editor, pluginScope)
                .overrideContextActions(
                    searchAction(session, EditorSearchPanelActionIds.ReplaceOne.id, "Replace", CommonTrigger.WrapLine) {
                        editor.value.replaceOne(pluginScope, it)
                    },
                    searchAction(session, EditorSearchPanelActionIds.ReplaceAll.id, "Replace All", CommonTrigger.ConfirmDialog) {
                        editor.value.replaceAll(pluginScope, it)
                    },
                    searchAction(session, EditorSearchPanelActionIds.InsertNewLine.id, "Insert Newline", CommonTrigger.InsertNewlineCharacter) {
                        insertNewline(replaceTextInput)
                    },
                ),
            replaceTextInput,
            "Replace",
        )
    } }
}

@Composable
internal fun NoriaContext.ReplaceOnce(
    session: TextSearchSessionEntity,
    editor: State<TextSearchEditor>,
    focusTargets: List<FocusRequester>,
    modifier: Modifier = Modifier,
) {
    boundary { composable {
        val pluginScope = getCurrent(LocalPluginScope)
        // Focus indices are counted from the end of focusTargets, so the list needs at least three
        // entries; with ten targets this button uses index 7 and Replace All index 8.
        Button(
            modifier
                .tooltip("Replace", CommonTrigger.WrapLine)
                .focusRequester(focusTargets[focusTargets.size - 3])
                .focusProperties(focusTraversalProvider(focusTargets[focusTargets.size - 3], focusTargets)),
            "Replace",
            style = ghostButtonStyle(),
        ) {
            // Replaces only the single occurrence chosen by replaceOne relative to the primary
            // caret.
            editor.value.replaceOne(pluginScope, session)
        }
    } }
}

@Composable
internal fun NoriaContext.ReplaceAll(
    session: TextSearchSessionEntity,
    editor: State<TextSearchEditor>,
    focusTargets: List<FocusRequester>,
    modifier: Modifier = Modifier,
) {
    boundary { composable {
        val pluginScope = getCurrent(LocalPluginScope)
        Button(
            modifier
                .tooltip("Replace All", CommonTrigger.ConfirmDialog)
                .focusRequester(focusTargets[focusTargets.size - 2])
                .focusProperties(focusTraversalProvider(focusTargets[focusTargets.size - 2], focusTargets)),
            "Replace All",
            style = ghostButtonStyle(),
        ) {
            editor.value.replaceAll(pluginScope, session)
        }
    } }
}

@Composable
internal fun NoriaContext.SearchTextInput(
    session: TextSearchSessionEntity,
    editor: State<TextSearchEditor>,
    modifier: Modifier = Modifier,
) {
    boundary { composable {
        // A debounced State, so a brief search does not flicker the suffix indicator.
        val isSearching = isSearching(session)
        val searchTextInput = dbCell(EditorSearchPanelSearchTextInputSearchTextInputClosure1x1(session), EditorSearchPanelSearchTextInputSearchTextInputClosure1x2(session, editor))
        val pluginScope = getCurrent(LocalPluginScope)
        // On top of the shared actions, Confirm, WrapLine and ArrowDown go to the next match;
        // AlternativeConfirm and ArrowUp go back; InsertNewlineCharacter and ConfirmDialog insert
        // a newline into the query; history triggers swap the input for a stored query.
        SearchInput(
            modifier
                .testData(SearchWidgetKeys.TextInputModel, searchTextInput)
                .commonSearchContextActions(session, editor, pluginScope)
                .overrideContextActions(
                    searchAction(
                        session,
                        EditorSearchPanelActionIds.SelectNext.id,
                        "Next Occurrence",
                        setOf(CommonTrigger.Confirm, CommonTrigger.WrapLine, CommonTrigger.ArrowDown),
                    ) {
                        selectNextOccurrence(it, editor.value, true, false)
                    },
                    searchAction(
                        session,
                        EditorSearchPanelActionIds.SelectPrev2.id,
                        "Previous Occurrence",
                        setOf(CommonTrigger.AlternativeConfirm, CommonTrigger.ArrowUp),
                    ) {
                        selectNextOccurrence(it, editor.value, false, false)
                    },
                    searchAction(
                        session,
                        EditorSearchPanelActionIds.InsertNewLine.id,
                        "Insert Newline",
                        setOf(CommonTrigger.InsertNewlineCharacter, CommonTrigger.ConfirmDialog),
                    ) {
                        insertNewline(searchTextInput)
                    },
                    searchAction(session, EditorSearchPanelActionIds.HistoryNext.id, "Next History Item", CommonTrigger.GotoNextHistoryItem) {
                        selectHistoryItem(session, searchTextInput, pluginScope, next = true)
                    },
                    searchAction(session, EditorSearchPanelActionIds.HistoryPrev.id, "Previous History Item", CommonTrigger.GotoPrevHistoryItem) {
                        selectHistoryItem(session, searchTextInput, pluginScope, next = false)
                    },
                ),
            searchTextInput,
            buildSearchHint(session),
            EditorSearchPanelSearchTextInputClosure1x6(session, editor, isSearching),
        )
    } }
}

@Composable
internal fun NoriaContext.SearchOccurrences(
    session: TextSearchSessionEntity,
    searchEditor: State<TextSearchEditor>,
    focusTargets: List<FocusRequester>,
    modifier: Modifier = Modifier,
) {
    boundary { composable {
        val pluginScope = getCurrent(LocalPluginScope)
        // 1 in REPLACE mode and 0 otherwise, including when the session was deleted; it shifts the
        // focusTargets indices used inside the occurrences row.
        val offset = if (session.takeIfExists()?.isReplaceActive() == true) 1 else 0

        Row(
            modifier,
            horizontalArrangement = SearchPanelArrangement,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            EditorSearchPanelSearchOccurrencesClosure1x1(focusTargets, offset, searchEditor, pluginScope, session).invoke(NoriaRowScope(currentComposer, this))
        }
    } }
}

@Composable
internal fun NoriaContext.SearchOptions(
    session: TextSearchSessionEntity,
    focusTargets: List<FocusRequester>,
    modifier: Modifier = Modifier,
) {
    boundary { composable {
        Row(
            modifier,
            horizontalArrangement = SearchPanelArrangement,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            EditorSearchPanelSearchOptionsClosure1x1(session, focusTargets).invoke(NoriaRowScope(currentComposer, this))
        }
    } }
}

@Composable
internal fun NoriaContext.SearchCloseButton(
    session: TextSearchSessionEntity,
    focusTargets: List<FocusRequester>,
    modifier: Modifier = Modifier,
) {
    boundary { composable {
        val pluginScope = getCurrent(LocalPluginScope)
        // The close button uses focusTargets index 6 in find mode and 7 in replace mode, so the
        // list must be long enough for the active mode or indexing throws.
        val offset = if (session.takeIfExists()?.isReplaceActive() == true) 1 else 0
        GhostButton(
            IconKeys.Close,
            modifier = modifier
                .focusRequester(focusTargets[6 + offset])
                .focusProperties(focusTraversalProvider(focusTargets[6 + offset], focusTargets))
                .tooltip("Close", CommonTrigger.Cancel)
        ) {
            // Closing runs in the plugin scope, and the entity update goes through change.
            pluginScope.launch {
                change {
                    closeTextSearch(session)
                }
            }
        }
    } }
}

@Composable
internal fun NoriaContext.SearchOptionButton(
    session: TextSearchSessionEntity,
    icon: ThemeKey<String>,
    isSelected: Boolean,
    tooltip: String,
    modifier: Modifier = Modifier,
    mapQuery: (TextSearchQuery) -> TextSearchQuery,
) {
    boundary { composable {
        val pluginScope = getCurrent(LocalPluginScope)
        ToggleButton(
            icon,
            modifier.tooltip(tooltip),
            style = ghostToggleButtonStyle()
                .let {
                    it.copy(
                        selectedColors = it.selectedColors.copy(
                            foreground = it.selectedColors.foreground,
                        )
                    )
                },
            isSelected = isSelected,
        ) {
            pluginScope.launch {
                change {
                    // The query is read and written in the same change, so the mapping transforms
                    // the latest query rather than the one seen at composition.
                    session.query = mapQuery(session.query)
                }
            }
        }
    } }
}

/**
 * Reports every EditorSearchPanelActionIds entry, so each new enum entry is registered without
 * editing this list.
 */
fun ContributionScope.registerEditorSearchPanelActionIds() {
    reportedActions {
        EditorSearchPanelActionIds.entries.map { it.id }
    }
}

internal val SearchPanelSeparatorThickness = Thickness.regular
internal val SearchPanelBackgroundCornerRadius = 4.dp
internal val SearchPanelContentInset = 6.dp
/**
 * Children of the panel rows are spaced by the same 6dp used as the panel's content inset.
 */
internal val SearchPanelArrangement = Arrangement.spacedBy(SearchPanelContentInset)

@Composable
internal fun NoriaContext.SearchInput(
    modifier: Modifier = Modifier,
    textInput: StateCell<TextInputData>,
    placeholder: String,
    suffix: (NoriaContext.() -> Unit)? = null,
) {
    boundary { composable {
        // Decoration height minus vertical padding; for example a 28dp button with 8dp vertical
        // padding gives a 20dp minimum, so a single-line input lines up with neighbouring buttons.
        val buttonHeight = buttonStyle().let { it.decorations.height - it.decorations.verticalPadding }
        // Zero padding and the multiline text style, so newlines inserted by the Insert Newline
        // actions show in the field.
        val textInputStyle = borderlessTransparentTextInputStyle()
            .copy(
                padding = PaddingValues(0.dp),
                minHeight = buttonHeight,
                textStyle = TextInputTextStyle.DefaultMultiline
            )
        TextInput(
            textInputModel(textInput),
            modifier,
            placeholder = placeholder,
            suffix = suffix,
            style = textInputStyle,
        )
    } }
}

@Composable
internal fun NoriaContext.VerticalSeparator(
    modifier: Modifier = Modifier,
) {
    boundary { composable {
        // The vertical padding keeps the separator short of the row edges; fillMaxHeight depends
        // on the parent row measuring with IntrinsicSize.Max.
        Box(modifier
            .padding(vertical = SearchPanelContentInset)
            .fillMaxHeight()
            .width(SearchPanelSeparatorThickness)
            .background(theme[ThemeKeys.SeparatorDefault]))
    } }
}

/**
 * Emits true when the query text is non-empty, the search has finished and the total count is 0,
 * and also when the session no longer exists. The debounce keeps short-lived states from showing
 * the error while the query is being typed.
 */
internal fun TextSearchSessionEntity.hasError(): Flow<Boolean> = let { session ->
    query {
        session.takeIfExists()?.let {
            it.query.text.isNotEmpty()
                    && it.searchStatus == TextSearchStatus.FINISHED
                    && it.totalCount == 0L
        } ?: true
    }.matchesFlow().map { it.value }.debounce(100L)
}

@Composable
internal fun NoriaContext.isSearching(session: TextSearchSessionEntity): State<Boolean> {
    // rememberUpdatedState lets the long-lived effect below read the newest status without
    // restarting on every status change.
    val searchStatus by rememberUpdatedState(session.searchStatus)
    // Keyed by session, so a new session starts with false instead of inheriting the old session's
    // value.
    val isSearching = remember(session) { mutableStateOf(false) }
    LaunchedBackgroundEffect(session) {
        // snapshotFlow turns the status into a flow; any status other than FINISHED counts as
        // searching, and the 100ms debounce drops changes that revert within that window.
        snapshotFlow { searchStatus }
            .map { it != TextSearchStatus.FINISHED }
            .debounce(100.milliseconds)
            .collect { isSearching.value = it }
    }
    return isSearching
}

internal fun TextSearchSessionEntity.isReplaceActive(): Boolean = mode == SearchMode.REPLACE

private fun ReadScope.buildSearchHint(searchSession: TextSearchSessionEntity): String =
    searchSession.query.let {
        // The placeholder is derived only from the query's case, whole-word and regex flags.
        textSearchQueryPlaceholder(it.caseSensitive, it.words, it.regex)
    }

/**
 * Picks at most one match: the first one the interval query returns for the range from the primary
 * caret to the end of the text that ends at or after the caret, otherwise the first match from the
 * start of the text up to the caret. Example: matches at [2,5) and [10,13), caret at 7 replaces
 * [10,13); with the caret at 15 the search wraps and replaces [2,5).
 */
fun TextSearchEditor.replaceOne(pluginScope: CoroutineScope, searchSession: TextSearchSessionEntity) {
    replace(pluginScope, searchSession, this) { intervals ->
        val afterCaretIntervals = intervals.query(multiCaret.primaryCaret.offset, document.text.charCount)
        val toReplace = afterCaretIntervals.firstOrNull { it.to >= multiCaret.primaryCaret.offset }
            ?: intervals.query(0L, multiCaret.primaryCaret.offset).firstOrNull()
        toReplace?.let(::listOf) ?: emptyList()
    }
}

/**
 * Collects every match the interval query returns over the whole text.
 */
fun TextSearchEditor.replaceAll(pluginScope: CoroutineScope, searchSession: TextSearchSessionEntity) {
    replace(pluginScope, searchSession, this) { intervals ->
        intervals.query(0L, document.text.charCount).toList()
    }
}

private fun replace(
    pluginScope: CoroutineScope,
    searchSession: TextSearchSessionEntity,
    editor: TextSearchEditor,
    occurrences: (Intervals<*, *>) -> List<Interval<*, *>>,
) {
    // The text and intervals are captured before the saga starts, so match text and offsets come
    // from this snapshot even if the session updates later.
    val text = editor.document.text
    // Nothing is replaced while the session has no interval results.
    val intervals = searchSession.searchIntervals ?: return
    val replacement = searchSession.replaceInputData.content
    val toReplace = occurrences(intervals)
    // The saga is tied to the session; pattern recompiles the query so group references in the
    // replacement can be resolved.
    pluginScope.saga(searchSession) {
        val pattern = pattern(searchSession.query)
        val replacements = toReplace.map {
            // The matched text is cut from the captured text snapshot, not the live document.
            val match = text.view().charSequence(it.from, it.to)
            it to prepareReplacement(replacement, pattern, match)
        }
        // The selection moves to the next occurrence before the edits are applied.
        selectNextOccurrence(searchSession, editor, true, false)
        change {
            // Edits run from the last listed interval to the first, so for intervals listed in
            // ascending order each edit leaves the pending offsets valid. Example: replacing [2,5)
            // and [10,13) with "ab" edits 10 first; going forward, the first edit would shift the
            // second range left by 1.
            replacements.asReversed().forEach { (interval, newText) ->
                editor.document.replace(interval.from, interval.to, newText)
            }
        }
    }
}

/**
 * Expands the replacement only when a regex is given, the replacement contains '$' or a backslash,
 * and the regex matches the whole matched text; in every other case the replacement is returned
 * verbatim. '$' followed by digits refers to a group, a backslash starts an escape. Example: regex
 * (a)(b), match "ab", replacement "$2-$1\n" gives "b-a" plus a newline.
 */
private fun prepareReplacement(replacement: String, regex: Regex?, match: CharSequence): String {
    if (regex != null && ('$' in replacement || '\\' in replacement)) {
        val matchResult = regex.matchEntire(match)
        if (matchResult != null) {
            val builder = StringBuilder()
            val groupName = StringBuilder()
            // Scanner state: escapeStarted follows a backslash, groupStarted follows a '$' while
            // digits are collected into groupName.
            var escapeStarted = false
            var groupStarted = false

            // Appends the group collected so far, looked up by name, then by index, falling back to the raw name
            fun addGroupReplacement() {
                if (groupName.isNotEmpty()) {
                    builder.append(groupName.toString().let {
                        // Each lookup is wrapped in runCatching, so an unknown name or an
                        // out-of-range index ends up as null; "$9" with two groups falls back to
                        // the text "9", with the '$' dropped.
                        runCatching { matchResult.groups[it]?.value }.getOrNull()
                            ?: runCatching { matchResult.groups[it.toInt()]?.value }.getOrNull()
                            ?: it
                    })
                } else {
                    // A '$' with no digits after it stays a literal '$'.
                    builder.append('$')
                }
            }

            replacement.forEach {
                if (groupStarted) {
                    // All consecutive digits are collected, so "$12" refers to group 12 (or a
                    // group named "12"), not group 1 followed by "2".
                    if (it.isDigit()) {
                        groupName.append(it)
                        return@forEach
                    }
                    // A non-digit ends the group reference, and the same character then falls
                    // through to normal handling, so "$1$2" starts a second group and "$1\t" still
                    // escapes.
                    addGroupReplacement()
                    groupName.clear()
                    groupStarted = false
                }
                if (escapeStarted) {
                    // Only b, n, r and t are translated (backspace, newline, carriage return,
                    // tab); any other escaped character is kept literally, so a backslash before
                    // '$' yields a plain '$'.
                    when (it) {
                        'b' -> builder.append('\b')
                        'n' -> builder.append('\n')
                        'r' -> builder.append('\r')
                        't' -> builder.append('\t')
                        else -> builder.append(it)
                    }
                    escapeStarted = false
                } else {
                    when (it) {
                        '$' -> groupStarted = true
                        '\\' -> escapeStarted = true
                        else -> builder.append(it)
                    }
                }
            }
            // A trailing lone backslash is kept as a backslash.
            if (escapeStarted) {
                builder.append('\\')
            }
            // A group reference at the very end of the replacement is flushed here, since no
            // following character triggered it.
            if (groupStarted) {
                addGroupReplacement()
            }
            return builder.toString()
        }
    }
    return replacement
}

/**
 * Returns an empty string until the session has interval results. With the caret inside a match,
 * it shows the count of matches the interval query returns from the start of the text up to that
 * match's start, over the total; with the caret outside any match it shows "0 results" when the
 * total is 0, otherwise just the total, e.g. "5".
 */
internal fun currentOccurrenceText(searchSession: TextSearchSessionEntity, editor: Editor): String {
    val intervals = searchSession.searchIntervals
    val total = searchSession.totalCount
    if (intervals == null) {
        return ""
    }
    val offsetAnchor = editor.multiCaret.primaryCaret.offset
    // A zero-width query at the caret finds a match that contains the caret.
    val index = intervals.query(offsetAnchor, offsetAnchor).firstOrNull()?.let {
        intervals.query(0L, it.from).count()
    }
    return if (index != null) "$index/$total" else if (total == 0L) "0 results" else total.toString()
}

/**
 * Single-trigger form that delegates to the set-based overload.
 */
private fun searchAction(
    searchSession: TextSearchSessionEntity,
    identifier: ActionId,
    @Nls(capitalization = Nls.Capitalization.Title) presentation: String,
    alias: CommonTrigger,
    perform: suspend (TextSearchSessionEntity) -> Unit,
): Action = searchAction(searchSession, identifier, presentation, setOf(alias), perform)

private fun searchAction(
    searchSession: TextSearchSessionEntity,
    identifier: ActionId,
    @Nls(capitalization = Nls.Capitalization.Title) presentation: String,
    aliases: Set<CommonTrigger>,
    perform: suspend (TextSearchSessionEntity) -> Unit,
): Action = buildAction(identifier, presentation) {
    // Every alias is registered as a shortcut of the same action.
    aliases.forEach { shortcut(it) }
    callback {
        // perform is a suspend function, so it is started with launch from within the callback
        // instead of being run inline.
        launch {
            perform(searchSession)
        }
    }
}

/**
 * Makes focus traversal cyclic over focusTargets: next goes to the following entry and wraps from
 * the last to the first, previous goes to the preceding entry and wraps from the first to the
 * last. With four targets, index 3 moves next to 0 and index 0 moves previous to 3. A requester
 * missing from the list sends next to the first and previous to the last entry. The list must be
 * non-empty when the properties are evaluated, or first() and last() throw.
 */
internal fun focusTraversalProvider(
    ownRequester: FocusRequester,
    focusTargets: List<FocusRequester>,
): FocusProperties.() -> Unit = {
    next = focusTargets.indexOf(ownRequester).let {
        if (it != -1 && it + 1 < focusTargets.size) focusTargets[it + 1] else focusTargets.first()
    }
    previous = focusTargets.indexOf(ownRequester).let {
        if (it != -1 && it - 1 >= 0) focusTargets[it - 1] else focusTargets.last()
    }
}
