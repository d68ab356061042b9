/*
 * Opens and draws the modal go-to panel. Opening actions resolve provider IDs to factories and
 * replace any go-to panel already shown in the window layout with a new GotoPanel entity. That
 * entity carries the action context, a carried-over query, the chosen scopes and the single shared
 * GotoPanelViewState. goToPanel then renders the entity: it picks an initial query, creates the
 * active provider and reruns its search as query, options, page count or provider dependencies
 * change, requesting PageSize results per page. Preview visibility, orientation and split ratios
 * live in the shared view state when that entity exists and in local state otherwise; the
 * remaining functions build headers, the search field, hint labels and list cells.
 */
package fleet.frontend.ui.gotoPanel

import andel.editor.substring

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import andel.editor.Caret
import andel.editor.Editor
import andel.editor.MultiCaret
import andel.text.Text

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

import fleet.common.settings.SettingsKey
import fleet.compose.foundation.contextActions
import fleet.compose.foundation.defaultFocusOnEnter
import androidx.compose.foundation.focusGroup
import fleet.compose.foundation.nonFocusable
import fleet.compose.foundation.layout.DialogFocusPolicy
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.actionContextCollector
import fleet.compose.theme.flowCellRestart
import fleet.compose.theme.markTestSubtree
import fleet.compose.theme.testData
import fleet.compose.theme.theme
import fleet.compose.theme.components.GhostButton
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ToggleButton
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.ghostToggleButtonStyle
import fleet.compose.theme.components.shortcutText
import fleet.compose.theme.components.withTooltip
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.layout.ProposedSize
import fleet.frontend.FeatureFlags
import fleet.frontend.FrontendPlugin
import fleet.frontend.GotoPanelStyle
import fleet.frontend.IslandsLayoutKeys
import fleet.frontend.LocalPluginScope
import fleet.frontend.dialogRenderer
import fleet.frontend.embeddingSearch
import fleet.frontend.gotoPanelStyleKey
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.SHOW_GOTO_PROVIDER_ACTION_TAG
import fleet.frontend.actions.actions
import fleet.frontend.actions.windowLayoutEntity
import fleet.frontend.icons.IconKeys
import fleet.frontend.icons.openInTab
import fleet.frontend.icons.previewBottomClosed
import fleet.frontend.icons.previewBottomOpen
import fleet.frontend.icons.previewRightClosed
import fleet.frontend.icons.previewRightOpen
import fleet.frontend.layout.CloseOn
import fleet.frontend.layout.DialogEntity
import fleet.frontend.layout.DialogKey
import fleet.frontend.layout.showDialog
import fleet.frontend.layout.shownDialogs
import fleet.frontend.ui.db.dbCell
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.findPluginScope
import fleet.util.AtomicRef
import fleet.util.letIf
import fleet.util.enumSetOf
import fleet.util.uppercaseLocaleAgnostic
import fleet.common.settings.SettingsLocation
import fleet.frontend.core.frontendDbStorageKey
import fleet.frontend.layout.userEntity
import fleet.kernel.Durable
import fleet.kernel.plugins.onDispose
import kotlinx.serialization.builtins.serializer

import noria.Cell
import noria.MutableStateCell
import noria.NoriaBoxScope
import noria.NoriaColumnScope
import noria.NoriaContext
import noria.NoriaRowScope
import noria.ReadScope
import noria.StateCell
import noria.composable
import noria.noriaContext
import noria.readNonReactive
import noria.remember
import noria.set
import noria.state
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.ActionPresentation
import noria.model.ActionTag
import noria.model.CommonDataKeys
import noria.model.CommonTrigger
import fleet.compose.theme.Edge
import fleet.compose.theme.LocalTriggerToPreferredChord
import fleet.compose.theme.surface
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.components.modifiers.clickable
import fleet.frontend.settings.queryFrontendSettings
import noria.scope
import noria.ui.components.IslandsLayoutLocals
import noria.ui.components.TabsStyle
import noria.ui.components.triggerToShortcut
import noria.ui.components.tabs.TabHeader
import noria.ui.components.tabs.TabState
import noria.ui.components.tabs.TabStateColors
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.ui.platform.LocalLayoutDirection
import noria.ui.components.largeTextInputStyle
import noria.ui.components.simplePlaceholderBuilder
import noria.model.DataKey
import noria.model.FocusDataKey
import noria.model.UniqueDataKey
import noria.model.Propagate
import noria.model.ThemeKey
import noria.model.buildAction
import noria.model.components.TextInputData
import noria.ui.components.FocusTargetScope
import noria.ui.components.TextInput
import noria.ui.components.TextInputStyle
import noria.ui.components.createTextInputData
import noria.ui.components.textInputModel
import noria.ui.components.editor.EditorModel
import noria.ui.components.list.ListItemOpts
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.defaultListCell
import noria.ui.components.list.defaultListItemSpacing
import noria.ui.components.split.SplitState
import noria.ui.components.tabs.tabNonJumpingLabelText

import org.jetbrains.annotations.Nls

/**
 * goToPanel checks this key against null, so any value, even false, stops the initial query from
 * being taken from the editor selection.
 */
val ForbidSelection = UniqueDataKey<Boolean>("go-to-panel/forbid-selection")

/**
 * Only a value of true stops a replaced panel's query from being carried into the new panel; false
 * or absent lets it through.
 */
val ForbidQueryReuse = UniqueDataKey<Boolean>("go-to-panel/forbid-query-reuse")

/**
 * Used as the initial query only when neither a carried-over query nor an editor selection
 * supplies one, and before the provider's own initialQuery.
 */
val PassedQuery = UniqueDataKey<String>("go-to-panel/passed-query")

val Backward = UniqueDataKey<Boolean>("switcher/backward")

/**
 * This order is the tab order and the order NextTab/PrevTab cycle through; IDs with no registered
 * factory are dropped when the list is resolved.
 */
private val GotoPanelBaseProviderIDs = listOf(
  BaseProviderIDs.gotoEverywhere,
  BaseProviderIDs.gotoAction,
  BaseProviderIDs.gotoTool,
  BaseProviderIDs.findInPath,
)

/**
 * Panels are shown under this key and looked up with it per window layout, which is how an open
 * panel is found and replaced.
 */
val GotoPanelDialogKey: DialogKey<GotoPanel> = DialogKey("goto-dialog")

val GotoPanelInternalSpacing: Dp = 8.dp

/**
 * A search is asked for pages * PageSize results, so the first request after a query change, with
 * the page count back at 1, asks for 100.
 */
internal const val PageSize = 100

/**
 * Builds an Action that needs the window data key plus any extra requirements. It tags both the
 * default presentation and any presentation a custom presenter returns with
 * SHOW_GOTO_PROVIDER_ACTION_TAG; a presenter returning null still yields null. The callback runs
 * preAction first, then opens the panel for the given scopes.
 */
fun showGotoProviderAction(identifier: ActionId,
                           @Nls(capitalization = Nls.Capitalization.Title) name: String,
                           scopes: List<GotoProviderFactory.ID>,
                           alias: CommonTrigger? = null,
                           extraRequirements: Set<FocusDataKey<*, *>> = setOf(),
                           nameAliases: List<String> = listOf(),
                           presenter: ((ActionContext, ActionPresentation) -> ActionPresentation?)? = null,
                           tags: List<ActionTag> = listOf(),
                           preAction: ((ActionContext) -> Unit)? = null,
                           actionContextTransformer: ((ActionContext) -> ActionContext)? = null,
                           actionOnDispose: (() -> Unit)? = null): Action =
  Action(identifier,
         setOf(FleetDataKeys.window) + extraRequirements,
         ActionPresentation(name, nameAliases, tags = tags + SHOW_GOTO_PROVIDER_ACTION_TAG),
         presenter?.let { basePresenter ->
           { actionContext,
             defaultPresentation ->
             basePresenter(actionContext, defaultPresentation)?.let { actionPresentation ->
               actionPresentation.copy(tags = actionPresentation.tags + SHOW_GOTO_PROVIDER_ACTION_TAG)
             }
           }
         },
         setOfNotNull(alias)) { actionContext ->
    preAction?.invoke(actionContext)
    // The action callback has no PluginScope at hand, so it uses the overload that looks up the
    // FrontendPlugin scope itself.
    @Suppress("DEPRECATION")
    performGotoPanelAction(scopes, actionContext, actionContextTransformer, actionOnDispose)
    Propagate.STOP
  }

/**
 * Lets callers apply an optional transformer without a null check: a null receiver returns the
 * context unchanged. Inside, the function type's own member invoke takes precedence over this
 * extension, so the call does not recurse.
 */
fun ((ActionContext) -> ActionContext)?.invoke(actionContext: ActionContext): ActionContext {
  return this?.invoke(actionContext) ?: actionContext
}

/**
 * Length varies with registration and the flag: base IDs without a factory are skipped, and the
 * embeddings factory is appended last only when FeatureFlags.embeddingSearch is on and that
 * factory resolves.
 */
private fun gotoPanelBaseProviders(): List<GotoProviderFactory<*>> {
  val base = GotoPanelBaseProviderIDs.mapNotNull { id -> getFactory(id) }
  val embeddingsFlagDependant =
    if (FeatureFlags.embeddingSearch) getFactory(InternalFeatureProviderIDs.findInEmbeddings)?.let { listOf(it) } ?: emptyList()
    else emptyList()
  return base + embeddingsFlagDependant
}

/**
 * Read from the current style on every access, so the value follows the active layout style: 16dp
 * for Old, 8dp for New.
 */
val GotoPanelPadding: Dp
  get() {
    val style = IslandsLayoutKeys.gotoPanelStyleKey.current
    return when (style) {
      GotoPanelStyle.Old -> 16.dp
      GotoPanelStyle.New -> 8.dp
    }
  }

/**
 * Looks only at the primary caret. With no selection it returns null. A selection containing a
 * newline is rejected unless multiline input is allowed, e.g. "foo\nbar" with
 * allowMultilineSelection = false gives null.
 */
private fun EditorModel.queryFromSelection(
  allowMultilineSelection: Boolean
): String? {
  val primaryCaret = editor.multiCaret.primaryCaret
  val text = editor.document.text
  return when {
    primaryCaret.hasSelection() -> {
      val substring = text.substring(primaryCaret.selection)
      if (allowMultilineSelection || '\n' !in substring) substring
      else null
    }
    else -> null
  }
}

/**
 * Resolves the FrontendPlugin scope and delegates, so callers without a PluginScope can still open
 * the panel.
 */
@Deprecated("use performGotoPanelAction(scopes: List<GotoProviderFactory.ID>, pluginScope: PluginScope, actionContext: ActionContext)")
fun performGotoPanelAction(scopes: List<GotoProviderFactory.ID>,
                           fallbackActionContext: ActionContext,
                           actionContextTransformer: ((ActionContext) -> ActionContext)? = null,
                           actionOnDispose: (() -> Unit)? = null) {
  val pluginScope = findPluginScope(FrontendPlugin)
  performGotoPanelAction(scopes, pluginScope, fallbackActionContext, actionContextTransformer, actionOnDispose)
}

/**
 * Resolves each ID to its factory and silently drops unknown ones. It fails with an error only
 * when none resolve, including an empty list. It then opens the panel with the resolved factories.
 */
fun performGotoPanelAction(scopes: List<GotoProviderFactory.ID>,
                           pluginScope: PluginScope,
                           fallbackActionContext: ActionContext,
                           actionContextTransformer: ((ActionContext) -> ActionContext)? = null,
                           actionOnDispose: (() -> Unit)? = null) {
  val gotoProviderScopes: List<GotoProviderFactory<*>> =
    scopes.mapNotNull { id -> getFactory(id) }

  if (gotoProviderScopes.isEmpty()) {
    error(""""
    Cannot find goto provider factories for ids: $scopes.
    Probably the corresponding factory is not registered"
    """.trimIndent())
  }

  // The deprecated async function is still the implementation that creates and shows the panel
  // entity.
  @Suppress("DEPRECATION")
  pluginScope.asyncPerformGotoPanelAction(scopes = gotoProviderScopes,
                                          actionContext = fallbackActionContext,
                                          actionContextTransformer = actionContextTransformer,
                                          actionOnDispose = actionOnDispose)
}

/**
 * Inside one change it reads the panels already shown for this window layout, deletes them and
 * creates the new one. This path therefore leaves a single go-to panel in that layout. Deleting
 * and creating in the same change keeps the old panel's context and query readable until they are
 * copied.
 */
@Deprecated("use performGotoPanelAction(scopes: List<GotoProviderFactory.ID>, pluginScope: PluginScope, actionContext: ActionContext)")
fun PluginScope.asyncPerformGotoPanelAction(scopes: List<GotoProviderFactory<*>>,
                                            actionContext: ActionContext,
                                            actionContextTransformer: ((ActionContext) -> ActionContext)? = null,
                                            actionOnDispose: (() -> Unit)? = null) {
  changeAsync {
    val windowLayout = actionContext.windowLayoutEntity
    val oldPanels: List<DialogEntity<GotoPanel>> = shownDialogs(GotoPanelDialogKey, windowLayout)
    // The first old panel's stored action context takes precedence over the one passed in, so
    // switching providers while a panel is open keeps the context it was first opened with; the
    // transformer is applied to whichever wins.
    val oldActionContext = oldPanels.firstOrNull()?.userEntity?.actionContext

    val actionContextToRemember = actionContextTransformer.invoke(
      oldActionContext ?: actionContext
    )

    // The old panel's query is reused unless the passed-in context, not the remembered one, has
    // ForbidQueryReuse set to true.
    val rememberedQuery = oldPanels.firstOrNull()?.userEntity?.currentQuery?.takeUnless {
      actionContext[ForbidQueryReuse] == true
    }

    for (oldPanel: DialogEntity<GotoPanel> in oldPanels) {
      delete(oldPanel)
    }

    // Every panel created here shares the one view state entity, so preview visibility,
    // orientation and split ratios carry across panels.
    val gotoPanel = new(GotoPanel) {
      it[GotoPanel.actionContextAttr] = actionContextToRemember
      it[GotoPanel.currentQueryAttr] = rememberedQuery
      it[GotoPanel.scopesAttr] = scopes
      it[GotoPanel.viewStateAttr] = getOrCreateGotoPanelViewState()
    }

    // The dispose callback is tied to this plugin scope and runs when the panel entity is
    // disposed, including when a later call replaces it.
    if (actionOnDispose != null) {
      gotoPanel.onDispose(this@asyncPerformGotoPanelAction, actionOnDispose)
    }
    // The panel closes on cancel or a click outside, and the modal focus policy keeps focus inside
    // the dialog.
    showDialog(windowLayout,
               GotoPanelDialogKey,
               gotoPanel,
               CloseOn.CANCEL + CloseOn.CLICK_OUTSIDE,
               DialogFocusPolicy.MODAL)
  }
}

/**
 * Returns the existing view state or creates one with defaults: preview shown, vertical layout,
 * vertical split at 0.5 and horizontal split at 0.33, tagged with the frontend db storage key.
 */
fun ChangeScope.getOrCreateGotoPanelViewState(): GotoPanelViewState = GotoPanelViewState.singleOrNull() ?: new(GotoPanelViewState) {
  it[GotoPanelViewState.isPreviewHiddenAttr] = false
  it[GotoPanelViewState.isPreviewHorizontalAttr] = false
  it[GotoPanelViewState.splitRatioVerticalAttr] = 0.5f
  it[GotoPanelViewState.splitRatioHorizontalAttr] = .33f
  it[Durable.storageKeyAttr] = frontendDbStorageKey
}

/**
 * Registers the dialog renderer for GotoPanelDialogKey, pairs each provider ID with its factory
 * and contributes the opening actions. The IDs here are the ones that scopes lists and
 * GotoPanelBaseProviderIDs refer to.
 */
fun ContributionScope.goToPanelExt() {
  dialogRenderer(GotoPanelDialogKey, GotoPanelGoToPanelExtClosure, GotoPanelGoToPanelExtClosure2)
  gotoProviderFactory(BaseProviderIDs.gotoAction, ActionsGotoProvider)
  gotoProviderFactory(BaseProviderIDs.gotoTool, GotoToolProvider)
  gotoProviderFactory(BaseProviderIDs.findInPath, FindInPathProvider.findFactory)
  gotoProviderFactory(InternalFeatureProviderIDs.findInEmbeddings, FindInEmbeddingsProvider.findFactory)
  gotoProviderFactory(BaseProviderIDs.gotoFile, GotoFileProvider)
  gotoProviderFactory(BaseProviderIDs.switcher, Switcher)
  gotoProviderFactory(GotoLineProvider.ID, GotoLineProvider)
  gotoProviderFactory(GotoThemeProvider.ID, GotoThemeProvider)
  gotoProviderFactory(FindInPathProvider.replaceFactoryID, FindInPathProvider.replaceFactory)
  gotoProviderFactory(RevealInGotoProvider.ID, RevealInGotoProvider)
  actions(showGotoActionPanelAction,
          findInFilesAction,
          findInEmbeddingsAction,
          replaceInFilesAction,
          showGotoFilePanelAction,
          showRecentFilesPanelAction,
          showSwitcherAction,
          showSwitcherActionBackward,
          showGotoToolPanelAction,
          showGotoLinePanelAction,
          showRevealInPanelAction,
          showGotoThemePanelAction)
}

/**
 * Defaults to true and is stored locally; it is read only when the Old panel style is active, to
 * show shortcuts inline in tab headers and the child provider row.
 */
val showShortcuts: SettingsKey<Boolean> = SettingsKey("goto_panel.showShortcuts", true, Boolean.serializer(), false,
                                                      locations = enumSetOf(SettingsLocation.LOCAL))

/**
 * Returns at once if the panel entity no longer exists. Otherwise it builds the tab-switch
 * actions, then, inside a block keyed on the active scope, creates the provider, picks the initial
 * query, runs the search and lays out the panel content. History setup comes last.
 */
@Composable
internal fun NoriaContext.goToPanel(dialog: DialogEntity<GotoPanel>) {
  val gotoPanel = dialog.data
  if (!gotoPanel.exists()) return
  val resultsWidth = 680.dp
  val minWidth = 404.dp
  val minHeight = 124.dp
  val maxHeightForUnresizedContent = 680.dp
  // Remembered outside the per-scope block, so the same input state survives scope switches; the
  // per-provider effect below overwrites its text when the provider changes.
  val textInputState = remember { MutableStateCell(mutableStateOf(createTextInputData())) }
  val query = textInputState.state.value.content
  // pages are reset whenever the query text changes
  val pagesState = remember(query) { MutableStateCell(mutableStateOf(1)) }
  // True from the start of a search run until its first emitted value or its end, so it marks only
  // the wait for first results.
  val searching = remember { MutableStateCell(mutableStateOf(false)) }
  val pluginScope = LocalPluginScope.current
  val base = gotoPanel.baseScope()
  val baseProviders = gotoPanelBaseProviders()
  // Panels created through asyncPerformGotoPanelAction always set this attribute; an entity
  // without it makes rendering fail.
  val actionContext = gotoPanel.actionContext ?: error("gotoPanel doesn't have actionContext attribute")
  val activeScope = gotoPanel.activeScope()
  // Tab switching exists only when the base scope is one of the base providers; Next and Prev move
  // one tab forward or back with wrap-around.
  val tabActions = when (base) {
    in baseProviders -> listOf(
      buildAction(GotoActionIds.NextTab.id, "Select Next Go to Provider") {
        shortcut(CommonTrigger.NextTab)
        callback { switchBaseProvider(pluginScope, baseProviders, base, gotoPanel, 1) }
      },
      buildAction(GotoActionIds.PrevTab.id, "Select Previous Go to Provider") {
        shortcut(CommonTrigger.PrevTab)
        callback { switchBaseProvider(pluginScope, baseProviders, base, gotoPanel, -1) }
      })
    else -> emptyList()
  }
  Box(Modifier.contextActions(tabActions).gotoPanelHistoryKeys(gotoPanel, textInputState, activeScope, pluginScope).markTestSubtree("GotoPanel")) {
    // Everything inside is recreated when the active scope changes, so the provider, option states
    // and remembered values start fresh for each scope.
    key(activeScope) {
      val context = noriaContext()

      @Suppress("UNCHECKED_CAST")
      val createdProvider = with(activeScope) { context.createProvider(actionContext) } as GotoProvider<Any>
      // createProvider runs on each recomposition, but only the first instance made within this
      // keyed block is kept and used.
      val currentProvider = remember { createdProvider }

      // Each option's state is remembered under its own key and starts at the option's
      // defaultValue.
      val optionsState: Map<GotoProviderSearchOption, StateCell<Boolean>> = currentProvider.options.associateWith { option ->
        key(option) {
          remember { MutableStateCell(mutableStateOf(option.defaultValue)) }
        }
      }

      // Selection seeding happens only when the scope opts in and ForbidSelection is absent from
      // the context.
      val currentSelectionValue =
        if (activeScope.useSelectionForInitialQuery && actionContext[ForbidSelection] == null) {
          actionContext[CommonDataKeys.editorModel]?.queryFromSelection(currentProvider.multilineInput)
        }
        else null

      val initialQueryFromOtherPanel = when (activeScope.reuseQueryFromOtherProviders) {
        true -> gotoPanel.currentQuery
        false -> null
      }

      val initialQueryPassedWithContext = actionContext[PassedQuery]
      // The first non-null source wins. A carried-over query "abc" beats a selection; with reuse
      // off and no selection, PassedQuery is used; failing that, the provider's initialQuery; if
      // all are null, the field starts empty.
      val initialQuery = initialQueryFromOtherPanel ?: currentSelectionValue ?: initialQueryPassedWithContext ?: currentProvider.initialQuery

      // Keyed on the provider instance, so the initial text is written once per provider and not
      // on every recomposition.
      LaunchedEffect(currentProvider) {
        // the initial query comes selected, so that typing replaces it
        textInputState.set(textInputData(initialQuery ?: ""))
      }

      // Reading each option through the context makes option toggles part of the search inputs
      // below.
      val options = optionsState.map { (option, optionState) -> option to context.read(optionState) }.toMap()
      // Each new query value starts a database change carrying the panel, the active scope and the
      // query.
      LaunchedEffect(query) {
        pluginScope.changeAsync(GotoPanelGoToPanelClosure2x1x2(gotoPanel, activeScope, query))
      }
      // pagesState is recreated whenever the query changes, so this is 1 for a fresh query and
      // grows only as more pages are requested for the same query.
      val pages = pagesState.state.value

      val deps = with(currentProvider) { context.dependencies() }
      // The search is bound to the query, option values, page count and the provider's
      // dependencies, starting from null. The searching flag goes true before collecting and false
      // after the first emitted value and again in finally, so it clears on completion, failure or
      // cancellation.
      val results: Cell<Any?> = context.flowCellRestart(query, options, pages, *deps,
                                                        init = { null },
                                                        run = {
                                                          searching.set(true)
                                                          try {
                                                            // The limit grows with pages, e.g. 3 pages request
                                                            // 300 results.
                                                            currentProvider.search(query, options, pages * PageSize).collect { value ->
                                                              emit(value)
                                                              searching.set(false)
                                                            }
                                                          }
                                                          finally {
                                                            searching.set(false)
                                                          }
                                                        })

      val exportType = currentProvider.exportType
      // One holder shared by the content and the Open in Tab suffix, so the suffix button can act
      // on the action context collected in the content.
      val actionContextCollectorRef = remember { AtomicRef<ActionContextCollector?>(null) }
      val defaultFocusRequester = remember { FocusRequester() }
      // Focus requests fail when the requester is not attached yet; runCatching drops that failure
      // instead of crashing the panel.
      LaunchedEffect(defaultFocusRequester) { runCatching { defaultFocusRequester.requestFocus() } }

      // Starts with the results width of 680dp as the proposed width.
      val sizeCell = remember { MutableStateCell(mutableStateOf(ProposedSize(width = resultsWidth))) }
      // The Open in Tab context action is attached only for ExportType.YES and only once results
      // are non-null. The column is capped at 680dp tall, with a rounded 8dp background and
      // border.
      context.Column(
        Modifier
          .defaultFocusOnEnter(defaultFocusRequester)
          .letIf(exportType == GotoProvider.ExportType.YES) { m -> context.read(results)?.let { m.contextActions(exportToTabAction(currentProvider, it)) } ?: m }
          .focusGroup()
          .heightIn(max = maxHeightForUnresizedContent)
          .background(theme[ThemeKeys.popupGoToBackground], RoundedCornerShape(8.dp))
          .border(1.dp, theme[ThemeKeys.border], RoundedCornerShape(8.dp))
          .padding(bottom = GotoPanelInternalSpacing),
        content = GotoPanelContent(gotoPanel, activeScope, currentProvider, results, baseProviders, pluginScope, exportType,
                                   actionContextCollectorRef, optionsState, searching, pagesState, query, textInputState,
                                   defaultFocusRequester, minWidth, minHeight, sizeCell, maxHeightForUnresizedContent),
      )
    }

    // Runs outside the scope-keyed block, with the same text input state the block uses, so
    // history setup is not recreated on scope switches.
    setupGotoPanelHistory(gotoPanel, textInputState, activeScope)
  }
}

/** Text input data holding [text], all of it selected. */
private fun textInputData(text: String): TextInputData {
  // Offsets are Long; for "abc" the caret is built as Caret(3, 0, 3).
  val length = text.length.toLong()
  return TextInputData(Editor(Text.fromString(text), MultiCaret(Caret(length, 0, length))))
}

/** Shows the base provider [step] tabs after [base], round the ends. */
private fun switchBaseProvider(pluginScope: PluginScope,
                               baseProviders: List<GotoProviderFactory<*>>,
                               base: GotoProviderFactory<*>,
                               gotoPanel: GotoPanel,
                               step: Int) {
  // A base not in the list leaves the panel unchanged.
  val index = baseProviders.indexOf(base)
  if (index < 0 || baseProviders.isEmpty()) return
  // Adding size keeps the left operand non-negative for backward steps, since Kotlin's % can
  // return negatives. With 4 providers, index 0 and step -1 give (0 - 1 + 4) % 4 = 3; index 3 and
  // step 1 give 0. Steps are ±1 here.
  val next = baseProviders[(index + step + baseProviders.size) % baseProviders.size]
  // Replaces the scopes with just the next base provider, which changes the active scope and
  // rebuilds the panel content; skipped if the panel was deleted meanwhile.
  pluginScope.changeAsync {
    if (gotoPanel.exists()) gotoPanel[GotoPanel.scopesAttr] = listOf(next)
  }
}

/**
 * In Old style the provider name is uppercased, and an animated shortcut hint follows it when the
 * showShortcuts setting is on. In New style the name is shown as is, with a tooltip of the
 * preferred chord for the scope's trigger, or no text when there is none.
 */
@Composable
internal fun NoriaContext.gotoPanelTabHeader(baseScope: GotoProviderFactory<*>,
                                             colors: TabStateColors,
                                             tabState: TabState) {

  val providerName: String = if (IslandsLayoutKeys.gotoPanelStyleKey.current == GotoPanelStyle.Old) {
    baseScope.name.uppercaseLocaleAgnostic()
  }
  else {
    baseScope.name
  }


  // Active and ActiveFocused tabs are bold; other tab states are not.
  val isBold = tabState == TabState.Active || tabState == TabState.ActiveFocused

  if (IslandsLayoutKeys.gotoPanelStyleKey.current == GotoPanelStyle.Old) {
    val isShortcutsVisible: Boolean = showShortcuts.queryFrontendSettings()
    Row {
      tabNonJumpingLabelText(providerName, colors.text, false, isBold)
      AnimatedVisibility(isShortcutsVisible, content = GotoPanelGotoPanelTabHeaderClosure1x1(baseScope, tabState))
    }
  } else {
    val trigger = getCurrent(LocalTriggerToPreferredChord)[baseScope.trigger]?.presentableText()
    withTooltip(trigger) {
      tabNonJumpingLabelText(providerName, colors.text, false, isBold)
    }
  }
}

/**
 * The icon reflects two flags: open or closed, right or bottom. Visible and horizontal shows the
 * right-open icon; hidden and vertical shows the bottom-closed one.
 */
@Composable
internal fun NoriaContext.PreviewButton() {
  val isGotoPreviewVisibleState = isGotoPreviewVisible()
  val isPreviewVisible = read(isGotoPreviewVisibleState)
  val isPreviewHorizontal = read(isGotoPreviewHorizontal())

  withTooltip(
    hint = if (isPreviewVisible) {
      "Hide Preview"
    }
    else {
      "Show Preview"
    },
    trigger = CommonTrigger.ToggleGotoPreview
  ) {
    val icon = if (isPreviewVisible) {
      if (isPreviewHorizontal) {
        IconKeys.previewRightOpen
      }
      else {
        IconKeys.previewBottomOpen
      }
    }
    else {
      if (isPreviewHorizontal) {
        IconKeys.previewRightClosed
      }
      else {
        IconKeys.previewBottomClosed
      }
    }
    GhostButton(
      icon,
      onClick = GotoPanelPreviewButtonClosure1x1(isGotoPreviewVisibleState),
    )
  }
}

/**
 * With a view state entity, the cell reads the inverse of isPreviewHidden and writes the inverse
 * back, so writing true stores isPreviewHidden = false. Writes are skipped if the entity is gone.
 * Without an entity, local state is used and nothing is stored.
 */
@Composable
fun NoriaContext.isGotoPreviewVisible(): StateCell<Boolean> {
  val viewState = GotoPanelViewState.singleOrNull()
  return if (viewState == null) {
    state(GotoPanelIsGotoPreviewVisibleViewStateClosure)
  } else {
    dbCell(
      {
        !viewState.isPreviewHidden
      },
      {
        if (viewState.exists()) {
          viewState[GotoPanelViewState.isPreviewHiddenAttr] = !it
        }
      },
    )
  }
}

/**
 * Same storage scheme as preview visibility but without inversion; false, the stored default,
 * means the vertical layout.
 */
@Composable
fun NoriaContext.isGotoPreviewHorizontal(): StateCell<Boolean> {
  val viewState = GotoPanelViewState.singleOrNull()
  return if (viewState == null) {
    state(GotoPanelIsGotoPreviewHorizontalViewStateClosure)
  } else {
    dbCell(
      {
        viewState.isPreviewHorizontal
      },
      {
        if (viewState.exists()) {
          viewState[GotoPanelViewState.isPreviewHorizontalAttr] = it
        }
      },
    )
  }
}

/**
 * Returns null when no view state entity exists. Otherwise it returns one cell that serves the
 * horizontal or vertical split state depending on the current orientation. Both states are seeded
 * from the stored ratios.
 */
@Composable
fun NoriaContext.gotoSplitState(): StateCell<SplitState>? {
  val viewState = GotoPanelViewState.singleOrNull()
  if (viewState == null) {
    return null
  }
  else {
    val isPreviewHorizontal = isGotoPreviewHorizontal()
    val pluginScope = getCurrent(LocalPluginScope)
    val localStateVertical: StateCell<SplitState> = state { SplitState.Ratio(viewState.splitRatioVertical) }
    val localStateHorizontal: StateCell<SplitState> = state { SplitState.Ratio(viewState.splitRatioHorizontal) }
    // switches between the vertical and horizontal split state depending on the preview orientation
    val splitState: StateCell<SplitState> = remember {
      object : StateCell<SplitState> {
        /**
         * Reading orientation through the read scope makes readers of the split follow orientation
         * changes as well as ratio changes.
         */
        override fun ReadScope.read(): SplitState = if (read(isPreviewHorizontal)) {
          read(localStateHorizontal)
        }
        else {
          read(localStateVertical)
        }

        /**
         * Orientation is read non-reactively because an update must not subscribe. Only the split
         * for the current orientation is changed locally first, then written back to the view
         * state in a separate asynchronous change.
         */
        override fun update(f: (SplitState) -> SplitState) {
          if (isPreviewHorizontal.readNonReactive()) {
            localStateHorizontal.update(f)
            pluginScope.changeAsync(GotoPanelGotoSplitStateUpdateClosure1x1x1(viewState, localStateHorizontal))
          }
          else {
            localStateVertical.update(f)
            pluginScope.changeAsync(GotoPanelGotoSplitStateUpdateClosure1x1x2(viewState, localStateVertical))
          }
        }
      }
    }
    return splitState
  }
}

/** Open in Tab: shows [result] of [provider] as a places view in a tab. */
internal fun exportToTabAction(provider: GotoProvider<Any>, result: Any): Action =
  buildAction(GotoActionIds.OpenInTab.id, "Open in Tab") {
    shortcut(CommonTrigger.OpenInTab)
    callback(GotoPanelExportToTabActionClosure1x1(provider, result))
  }

/**
 * Draws nothing for ExportType.NO. DISABLED shows a disabled button; any other type shows an
 * enabled one that acts through the shared collector.
 */
@Composable
internal fun NoriaContext.exportToTabSuffix(exportType: GotoProvider.ExportType,
                                            actionContextCollectorRef: AtomicRef<ActionContextCollector?>) {
  if (exportType != GotoProvider.ExportType.NO) {
    withTooltip(hint = "Open in Tab", trigger = CommonTrigger.OpenInTab) {
      GhostButton(
        IconKeys.openInTab,
        enabled = exportType != GotoProvider.ExportType.DISABLED,
        onClick = GotoPanelExportToTabSuffixClosure1x1(actionContextCollectorRef),
      )
    }
  }
}

/**
 * The last scope's factory supplies the query hint and placeholder. When the provider has search
 * options, the suffix holds option toggles with the end padding set to 6dp, and any query hint is
 * not shown. Otherwise a query hint is shown if present, and with neither the field has no suffix.
 */
@Composable
internal fun NoriaContext.SearchField(scopes: List<GotoProviderFactory<*>>,
                                      provider: GotoProvider<*>,
                                      textInputState: StateCell<TextInputData>,
                                      optionsState: Map<GotoProviderSearchOption, StateCell<Boolean>>,
                                      modifier: Modifier = Modifier,
                                      nestedContent: FocusTargetScope.() -> Unit) {
  // Calling with an empty scopes list throws, so at least one scope is required.
  val factory = scopes.last()

  val defaultTextInputStyle = largeTextInputStyle().copy(padding = PaddingValues(horizontal = 6.dp, vertical = 4.dp))
  val queryHint = with(factory) { queryHint() }

  val (style, suffixBuilder: (NoriaContext.() -> Unit)?)
    = if (provider.options.isNotEmpty()) {
    val layoutDirection = getCurrent(LocalLayoutDirection)
    val skipSearchAdornments = defaultTextInputStyle.padding.run {
      PaddingValues(start = calculateStartPadding(layoutDirection), top = calculateTopPadding(),
                    end = 6.dp, bottom = calculateBottomPadding())
    }
    defaultTextInputStyle.copy(padding = skipSearchAdornments) to optionsSuffixBuilder(provider, optionsState)
  }
  else if (queryHint != null) {
    defaultTextInputStyle to genericSuffixBuilder(queryHint)
  }
  else (defaultTextInputStyle to null)
  val model = textInputModel(textInputState)
  val textFieldPlaceholder = with(factory) { placeholderText }

  // The suffix lambda is always passed but does nothing when no builder was chosen.
  TextInput(model = model,
            modifier = modifier.fillMaxWidth(),
            placeholder = textFieldPlaceholder,
            suffixBuilder = { suffixBuilder?.invoke(this) },
            style = style,
            focusTargetContent = {
              Column(verticalArrangement = Arrangement.spacedBy(GotoPanelInternalSpacing),
                     handleKeyEvents = true,
                     content = GotoPanelSearchFieldClosure3x1(provider, it, nestedContent, this, textInputState, optionsState))
            })
}

/**
 * Reading the visibility cell makes the label follow the current state, "Hide Preview" while
 * visible and "Show Preview" while hidden.
 */
@Composable
internal fun NoriaContext.togglePreviewAction(): Action {
  val isPreviewVisible = isGotoPreviewVisible()
  return buildAction(GotoActionIds.TogglePreview.id,
                     if (read(isPreviewVisible)) "Hide Preview" else "Show Preview") {
    shortcut(CommonTrigger.ToggleGotoPreview)
    callback(GotoPanelTogglePreviewActionClosure1x1(isPreviewVisible))
  }
}

/**
 * Returns a builder rather than drawing, so SearchField can hand it to TextInput as its suffix;
 * toggles are laid out in a vertically centred row.
 */
private fun optionsSuffixBuilder(provider: GotoProvider<*>,
                                 state: Map<GotoProviderSearchOption, StateCell<Boolean>>): NoriaContext.() -> Unit = {
  val style = ghostToggleButtonStyle().run {
    copy(selectedColors = selectedColors.copy(foreground = selectedColors.foreground))
  }
  Row(verticalAlignment = Alignment.CenterVertically,
      content = GotoPanelOptionsSuffixBuilderClosure1x1(provider, state, style))
}

@Composable
private fun NoriaContext.genericSuffixBuilder(queryHint: String): NoriaContext.() -> Unit = {
  simplePlaceholderBuilder(queryHint)
}

/**
 * Shows a row of the first scope's child providers, skipping child IDs with no factory. Clicking
 * the row reopens the panel with only the base scope. Children get 8dp spacers between them.
 */
@Composable
internal fun NoriaContext.childProviders(scopes: List<GotoProviderFactory<*>>) {
  val baseScope = scopes.first()
  val pluginScope = getCurrent(LocalPluginScope)
  Row(Modifier.padding(start = GotoPanelPadding, end = GotoPanelPadding).clickable {
        @Suppress("DEPRECATION")
        pluginScope.asyncPerformGotoPanelAction(listOf(baseScope), actionContext)
      },
      verticalAlignment = Alignment.CenterVertically) {
    val childScopes = baseScope.childScopes.mapNotNull { getFactory(it) }
    childScopes.forEach { child ->
      scope(child) {
        // Compared by equality with the first child, so any child equal to the first also gets no
        // leading spacer.
        if (child != childScopes.first()) {
          Spacer(Modifier.width(8.dp))
        }

        val hintText = child.trigger?.let { triggerToShortcut(it) }
        // Shortcuts are shown inline only in Old style with the setting on; in every other case
        // the shortcut moves into the tooltip instead.
        val displayShortcuts = showShortcuts.queryFrontendSettings() &&
                               IslandsLayoutKeys.gotoPanelStyleKey.current == GotoPanelStyle.Old

        withTooltip(
          hintText.takeIf { !displayShortcuts },
          content = GotoPanelChildProvidersClosure2x1x1x2(scopes, child, hintText, pluginScope, baseScope, displayShortcuts),
        )
      }
    }
  }
}

/**
 * True when the base scope is not a tab provider. For example, with the embeddings flag off, a
 * panel whose base is the embeddings factory gets the simplified header.
 */
internal fun GotoPanel.requiresSimplifiedHeader(): Boolean {
  val baseProviders = gotoPanelBaseProviders()
  return baseScope() !in baseProviders
}

/**
 * Header text is plaqueText when set, else the name, uppercased in Old style. Old style draws a
 * bordered row 48dp or 44dp tall depending on the tabs style. New style draws a single
 * always-focused tab header. In both, a weighted spacer pushes the suffix to the end.
 */
@Composable
internal fun NoriaContext.simplifiedHeader(scope: GotoProviderFactory<*>,
                                           renderSuffix: @Composable RowScope.() -> Unit = {}) {
  val scopeNameAsHeaderText = (scope.plaqueText ?: scope.name).let {
    if (IslandsLayoutKeys.gotoPanelStyleKey.current == GotoPanelStyle.Old) it.uppercaseLocaleAgnostic() else it
  }
  val adjustForTabPadding = when (IslandsLayoutKeys.gotoPanelStyleKey.current) {
    GotoPanelStyle.Old -> 0.dp
    GotoPanelStyle.New -> 8.dp
  }

  if (IslandsLayoutKeys.gotoPanelStyleKey.current == GotoPanelStyle.Old) {
    Row(
      Modifier
        .fillMaxWidth()
        .height(if (getCurrent(IslandsLayoutLocals.LocalTabsStyle) == TabsStyle.Old) 48.dp else 44.dp)
        .let {
          if (IslandsLayoutKeys.gotoPanelStyleKey.current == GotoPanelStyle.Old) {
            it.surface(Thickness.regular, theme[ThemeKeys.dialogTabPaneBorder], enumSetOf(Edge.Bottom))
          }
          else it
        }
        .padding(start = GotoPanelPadding + adjustForTabPadding, top = 8.dp, bottom = 8.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      tabNonJumpingLabelText(scopeNameAsHeaderText, theme[ThemeKeys.textPrimary], false, true)
      Spacer(Modifier.weight(1f))
      renderSuffix()
    }
  } else {
    // -- Tab Header
    Row(
      Modifier
        .height(44.dp)
        .padding(horizontal = GotoPanelPadding),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      TabHeader(
        TabState.ActiveFocused,
        true,
        content = GotoPanelSimplifiedHeaderClosure4x1(scopeNameAsHeaderText),
      )
      Spacer(Modifier.weight(1f))
      renderSuffix()
    }
  }
}

/**
 * Centred and not focusable, with a minimum height of 20% of the available height. An optional
 * icon is followed by a 6dp gap before the builder's content.
 */
@Composable
fun NoriaContext.gotoPanelHintLabel(iconKey: ThemeKey<String>? = null,
                                    iconPalette: Map<String, Color>? = null,
                                    builder: NoriaContext.() -> Unit) {
  BoxWithConstraints(Modifier.nonFocusable(), Alignment.Center) {
    Row(
      Modifier.heightIn(min = maxHeight * 0.2f).padding(horizontal = GotoPanelPadding),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      if (iconKey != null) {
        Icon(iconKey, palette = iconPalette.orEmpty())
        Spacer(Modifier.width(6.dp))
      }
      // Wraps the row scope with the current composer so the NoriaContext builder runs inside this
      // row.
      NoriaRowScope(currentComposer, this).builder()
    }
  }
}

/**
 * Maps every listed icon palette key to the text colour so the icon is tinted like the text; the
 * text defaults to the tertiary colour.
 */
@Composable
fun NoriaContext.gotoPanelHintLabel(text: String,
                                    iconKey: ThemeKey<String>? = null,
                                    colorKey: ThemeKey<Color> = ThemeKeys.textTertiary) {
  val textColor = theme[colorKey]
  gotoPanelHintLabel(
    iconKey,
    mapOf(
      "icon" to textColor,
      "icon.red" to textColor,
      "icon.green" to textColor,
      "icon.blue" to textColor,
    )
  ) {
    this.UiText(text, textColor)
  }
}

/**
 * For lists without a preview: both scrollbars are hidden while inactive, and there is no bottom
 * edge or sticky headers.
 */
val NoriaContext.gotoPanelListViewOptions: ListViewOptions
  get() = ListViewOptions(hideInactiveHorizontalScrollbar = true,
                          hideInactiveVerticalScrollbar = true,
                          bottomEdge = false,
                          stickyHeaders = false,
                          contentPadding = PaddingValues(vertical = 4.dp),
                          itemSpacing = defaultListItemSpacing(),
  )

/**
 * For lists beside a preview: the vertical scrollbar stays visible and the list does not scroll to
 * the selection on its own.
 */
val NoriaContext.gotoPanelWithPreviewListViewOptions: ListViewOptions
  get() = ListViewOptions(scrollToSelection = false,
                          hideInactiveHorizontalScrollbar = true,
                          hideInactiveVerticalScrollbar = false,
                          stickyHeaders = false,
                          contentPadding = PaddingValues(vertical = 4.dp),
                          itemSpacing = defaultListItemSpacing()
  )

@Composable
fun NoriaContext.gotoPanelResultListSeparator() {
  Box(Modifier.height(12.dp), Alignment.Center) { GotoPanelGotoPanelResultListSeparatorClosure(NoriaBoxScope(currentComposer, this)) }
}

/**
 * Old style pads each cell horizontally by GotoPanelPadding, which is 16dp there; New style adds
 * no padding.
 */
@Composable
fun NoriaContext.gotoPanelListCell(listItemOpts: ListItemOpts,
                                   modifier: Modifier = Modifier,
                                   content: @Composable RowScope.(ItemCellColors) -> Unit) {
  val horizontalPadding = when (IslandsLayoutKeys.gotoPanelStyleKey.current) {
    GotoPanelStyle.Old -> GotoPanelPadding
    GotoPanelStyle.New -> 0.dp
  }

  defaultListCell(listItemOpts,
                  GotoPanelGotoPanelListCellClosure,
                  modifier.padding(horizontal = horizontalPadding),
                  content = content)
}

/**
 * With an icon, it is followed by a 4dp gap. Without one, indentItemWithoutIcon adds a 20dp spacer
 * and the same 4dp gap. The text highlights the matcher's hits and is trimmed in the middle when
 * too long.
 */
@Composable
fun NoriaContext.gotoPanelListCell(text: String,
                                   icon: ThemeKey<String>? = null,
                                   indentItemWithoutIcon: Boolean = false,
                                   listItemOpts: ListItemOpts,
                                   modifier: Modifier = Modifier) {
  gotoPanelListCell(listItemOpts, modifier) { colors ->
    if (icon != null) {
      Icon(icon, palette = colors.palette)
      Spacer(Modifier.width(4.dp))
    }
    else if (indentItemWithoutIcon) {
      Spacer(Modifier.width(20.dp))
      Spacer(Modifier.width(4.dp))
    }
    val string = buildStringWithMatcher(text = text, matcher = listItemOpts.matcher, title = colors.text)
    UiText(string, style = TextStyleKeys.default, trim = Trim.Middle)
  }
}
