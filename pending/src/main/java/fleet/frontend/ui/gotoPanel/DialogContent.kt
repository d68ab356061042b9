/*
 * Builds the body of the goto dialog. ResultsLoader fills the shared results cell from the base
 * providers, using the query, the page count and the option states. A text input, filters, a
 * searching indicator and a results list then read or write that same cell. The input and the list
 * share one GotoPanelCallbacks object, so arrow and page keys typed in the input move the list's
 * selection while focus stays in the input. The results cell, searching, pagesState and
 * textInputState are passed in by the caller and shared by every child, so any child's write shows
 * up in the others.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.testData
import fleet.kernel.plugins.PluginScope
import fleet.util.AtomicRef
import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.model.components.TextInputData
import noria.ui.core.boundary
import noria.ui.withModifier

internal fun NoriaContext.dialogContent(
    gotoPanel: GotoPanel,
    activeScope: GotoProviderFactory<*>,
    currentProvider: GotoProvider<Any>,
    results: Cell<Any>,
    baseProviders: List<GotoProviderFactory<*>>,
    pluginScope: PluginScope,
    exportType: GotoProvider.ExportType,
    actionContextCollectorRef: AtomicRef<ActionContextCollector>,
    optionsState: Map<GotoProviderSearchOption, StateCell<Boolean>>,
    searching: StateCell<Boolean>,
    pagesState: StateCell<Int>,
    query: String,
    textInputState: StateCell<TextInputData>,
    defaultFocusRequester: FocusRequester,
) {
    // Holds the most recent coordinates from onGloballyPositioned, and stays null until the first
    // layout pass. The state object itself is attached as test data, so a test reads the current
    // value rather than a snapshot taken at composition.
    val coords = remember { mutableStateOf<LayoutCoordinates?>(null) }
    withModifier(
        Modifier
            .onGloballyPositioned { coords.value = it }
            .testData(GotoPanelTestKeys.layoutCoordinates, coords),
    ) {
        Box(Modifier.fillMaxWidth()) {
            Column (true) {
                // pagesState.value is read during composition, so a change in page count
                // recomposes this call with the new number. actionContextCollectorRef::value is a
                // bound property reference, so the loader gets whatever collector the ref holds at
                // the moment it calls it, not the one held at composition.
                ResultsLoader(
                    baseProviders,
                    activeScope,
                    results,
                    query,
                    currentProvider.userInputValidator(),
                    pluginScope,
                    exportType,
                    searching,
                    pagesState.value,
                    actionContextCollectorRef::value,
                    optionsState
                )

                Column {
                    // The callbacks are built through rememo with activeScope and currentProvider
                    // as keys. setResultsFun writes into the same results cell the loader fills.
                    // The validator accepts every input. runCatching swallows any exception from
                    // requestFocus, for example when defaultFocusRequester is not yet attached to
                    // a node, so a failed focus request never reaches the caller.
                    val callbacks = rememo(activeScope, currentProvider) {
                        GotoPanelCallbacks(
                            modifier = gotoPanel,
                            activeScope = activeScope,
                            currentProvider = currentProvider,
                            setResultsFun = results::replaceValue,
                            defaultResults = emptyFleetList(),
                            state = textInputState.asVar(),
                            validator = { true },
                            requestFocus = {
                                runCatching { defaultFocusRequester.requestFocus() }
                            },
                            exportType = exportType,
                        )
                    }
                    // Groups the text input and the filters into one unit for focus traversal.
                    Column(modifier = Modifier.focusGroup()) {
                        // Exposes only base providers whose options are all switched on; an option
                        // missing from optionsState counts as false. Example: a provider with
                        // options A and B, where A is true and B is false, is left out. A provider
                        // with no options always passes, because all on an empty list is true. The
                        // group name is the simple class name of activeScope, which Kotlin returns
                        // as null for anonymous classes.
                        CompositionLocalProvider(localProvidersLocalKey provides rememo(baseProviders, optionsState) { baseProviders.filter { baseProvider -> baseProvider.options.all { option -> optionsState[option]?.value ?: false } } },
                                                 localProvidersGroupNameLocalKey provides activeScope::class.simpleName) {
                            // defaultFocusRequester is attached here, so the requestFocus callback
                            // above targets this input.
                            GotoTextInput(
                                state = textInputState.asVar(),
                                callbacks = callbacks,
                                searching = searching.value,
                                modifier = Modifier.focusRequester(defaultFocusRequester).onKeyEvent { keyEvent ->
                                    when (keyEvent.key) {
                                        // Moves the result selection one step down, while the text
                                        // input keeps focus.
                                        Key.DirectionDown -> {
                                            when (keyEvent.type) {
                                                KeyEventType.KeyDown -> {
                                                    callbacks.moveSelection(
                                                        CORE.FOCUSED_VIEW,
                                                        AnchorSelectionDirection.DOWN
                                                    )
                                                    true
                                                }
                                                else -> false
                                            }
                                        }

                                        // Moves the result selection one step up; the same
                                        // KeyDown-only rule applies as for the down arrow.
                                        Key.DirectionUp -> {
                                            when (keyEvent.type) {
                                                KeyEventType.KeyDown -> {
                                                    callbacks.moveSelection(
                                                        CORE.FOCUSED_VIEW,
                                                        AnchorSelectionDirection.UP
                                                    )
                                                    true
                                                }
                                                else -> false
                                            }
                                        }

                                        // Jumps the selection by a page through navigate rather
                                        // than moving one row as the arrow keys do.
                                        Key.PageUp -> {
                                            when (keyEvent.type) {
                                                KeyEventType.KeyDown -> {
                                                    callbacks.navigate(
                                                        CORE.FOCUSED_VIEW,
                                                        NavigationTarget.PAGE_UP
                                                    )
                                                    true
                                                }
                                                else -> false
                                            }
                                        }

                                        // Page Down mirrors Page Up, with PAGE_DOWN as the target.
                                        Key.PageDown -> {
                                            when (keyEvent.type) {
                                                KeyEventType.KeyDown -> {
                                                    callbacks.navigate(
                                                        CORE.FOCUSED_VIEW,
                                                        NavigationTarget.PAGE_DOWN
                                                    )
                                                    true
                                                }
                                                else -> false
                                            }
                                        }

                                        // Only Ctrl+Home jumps to the first result. Plain Home is
                                        // left unconsumed for other handlers.
                                        Key.MoveHome -> {
                                            if (keyEvent.isCtrlPressed) {
                                                when (keyEvent.type) {
                                                    KeyEventType.KeyDown -> {
                                                        callbacks.navigate(
                                                            CORE.FOCUSED_VIEW,
                                                            NavigationTarget.FIRST
                                                        )
                                                        true
                                                    }
                                                    else -> false
                                                }
                                            } else {
                                                false
                                            }
                                        }

                                        // Only Ctrl+End jumps to the last result. Plain End is
                                        // left unconsumed, as Home is.
                                        Key.MoveEnd -> {
                                            if (keyEvent.isCtrlPressed) {
                                                when (keyEvent.type) {
                                                    KeyEventType.KeyDown -> {
                                                        callbacks.navigate(
                                                            CORE.FOCUSED_VIEW,
                                                            NavigationTarget.LAST
                                                        )
                                                        true
                                                    }
                                                    else -> false
                                                }
                                            } else {
                                                false
                                            }
                                        }

                                        else -> {
                                            // Every other key, typed characters included, is left
                                            // unconsumed.
                                            false
                                        }
                                    }
                                }.testData(GotoComponentsKeys.goto_text_input_field, textInputState))

                            // The validator is passed as a lambda, so it is evaluated each time
                            // GotoFilters calls it. selectedOptions is recomputed from
                            // optionsState on every composition. The export toggle is read from
                            // pluginScope on every composition.
                            GotoFilters(
                                activeScope,
                                { currentProvider.userInputValidator() },
                                baseProviders,
                                results,
                                optionsState,
                                Modifier.padding(horizontal = 15.dp),
                                searching = searching.value,
                                gotoProviderExportEnabled = pluginScope.bool(ToggleGotoExport),
                                currentProvider::options,
                                currentProvider.selectedOptions(optionsState),
                                true,
                            )
                        }
                    }

                    // Receives the state cells themselves rather than their values, so the
                    // indicator reads searching and pagesState on its own.
                    GotoSearchingIndicator(
                        searching = searching,
                        pagesState = pagesState,
                    )

                    // Wraps the results list with the same actionContextCollectorRef whose current
                    // value ResultsLoader reads.
                    ActionProvider(actionContextCollectorRef) {
                        // Reads the results cell that both ResultsLoader and setResultsFun write
                        // to. It shares the callbacks object with the text input.
                        GotoResults(
                            results = results,
                            callbacks = callbacks,
                            state = textInputState.asVar(),
                        )
                    }
                }
            }
            // While searching.value is true, a full-size Box inside DragAndDropHandler is stacked
            // above the column, since later Box children draw on top. The layer is removed once
            // searching turns false.
            boundary {
                if (searching.value) {
                    DragAndDropHandler {
                        Box(Modifier.fillMaxSize()) {}
                    }
                }
            }
        }
    }
}
