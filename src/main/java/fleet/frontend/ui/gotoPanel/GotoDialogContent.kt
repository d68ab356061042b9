/*
 * Builds the body of the Goto dialog: a header, then either a search field or a focusable results
 * area, with a "searching" indicator drawn on top. GotoDialogContent is the callable that lays out
 * gotoDialogContent in a full-width column and then places the indicator over it.
 * gotoDialogContent uses the simplified header when the panel asks for it and a row of
 * base-provider tabs otherwise. The provider's showQuery flag then picks the search field or a
 * results box, and defaultFocusRequester goes on whichever one is shown. ResultSection publishes
 * an ActionContextCollector through the shared AtomicRef while a result exists and clears it when
 * there is none.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp

import fleet.compose.foundation.contextActions
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.actionContextCollector
import fleet.compose.theme.testData
import fleet.frontend.ui.db.dbCell
import fleet.kernel.plugins.PluginScope
import fleet.util.AtomicRef
import fleet.util.letIf

import noria.Cell
import noria.ClosureContext
import noria.NoriaContext
import noria.NoriaRowScope
import noria.StateCell
import noria.composable
import noria.model.components.TextInputData
import noria.noriaContext
import noria.remember
import noria.ui.components.FocusTargetScope
import noria.ui.components.tabs.Tab
import noria.ui.core.boundary

/** The dialog's content in the resizable frame: [gotoDialogContent], and the spinner of a search that takes long. */
internal class GotoDialogContent(
  private val gotoPanel: GotoPanel,
  private val activeScope: GotoProviderFactory<*>?,
  private val currentProvider: GotoProvider<Any>,
  private val results: Cell<Any?>,
  private val baseProviders: List<GotoProviderFactory<*>>,
  private val pluginScope: PluginScope,
  private val exportType: GotoProvider.ExportType,
  private val actionContextCollectorRef: AtomicRef<ActionContextCollector?>,
  private val optionsState: Map<GotoProviderSearchOption, StateCell<Boolean>>,
  private val searching: StateCell<Boolean>,
  private val pagesState: StateCell<Int>,
  private val query: String,
  private val textInputState: StateCell<TextInputData>,
  private val defaultFocusRequester: FocusRequester,
) : (NoriaContext) -> Unit {
  /**
   * activeScope must be non-null by the time this runs, because the column call below unwraps it
   * with !!. The column is drawn before the indicator, so the indicator is laid over the dialog
   * content.
   */
  override fun invoke(context: NoriaContext) {
    context.Column(Modifier.fillMaxWidth()) {
      gotoDialogContent(gotoPanel, activeScope!!, currentProvider, results, baseProviders, pluginScope, exportType,
                        actionContextCollectorRef, textInputState, optionsState, defaultFocusRequester, searching, pagesState, query)
    }
    context.composable {
      // The context is cast to BoxScope to align the indicator at the top centre, 14dp down, so
      // this context must also be a BoxScope. The indicator's closure is given only the searching
      // cell.
      Box(with(context as BoxScope) { Modifier.align(Alignment.TopCenter) }.padding(top = 14.dp)) {
        noriaContext().boundary(GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x2(searching))
      }
    }
  }
}

internal fun ColumnScope.gotoDialogContent(
  gotoPanel: GotoPanel,
  activeScope: GotoProviderFactory<*>,
  currentProvider: GotoProvider<Any>,
  results: Cell<Any?>,
  baseProviders: List<GotoProviderFactory<*>>,
  pluginScope: PluginScope,
  exportType: GotoProvider.ExportType,
  actionContextCollectorRef: AtomicRef<ActionContextCollector?>,
  textInputState: StateCell<TextInputData>,
  optionsState: Map<GotoProviderSearchOption, StateCell<Boolean>>,
  defaultFocusRequester: FocusRequester,
  searching: StateCell<Boolean>,
  pagesState: StateCell<Int>,
  query: String,
) {
  // The column scope is also used as a NoriaContext for composable, Spacer and remember.
  val context = this as NoriaContext
  @Suppress("UNCHECKED_CAST")
  val resultCell = results as Cell<Any>
  // In the simplified header, the current provider and its results fill a row, so no tabs are
  // built.
  if (gotoPanel.requiresSimplifiedHeader()) {
    context.composable {
      context.simplifiedHeader(activeScope) {
        GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x1x1(currentProvider, resultCell)(NoriaRowScope(currentComposer, this))
      }
    }
  }
  else context.composable {
    // The active base provider is held in a db-backed cell built from two closures over gotoPanel.
    // The second closure also receives the value passed to it.
    val activeBaseProviderState = context.dbCell(
      { GotoPanelGoToPanelDialogContentActiveBaseProviderStateClosure2x1x3x2x1x2x1x1x1(gotoPanel)(this) },
      { GotoPanelGoToPanelDialogContentActiveBaseProviderStateClosure2x1x3x2x1x2x1x1x2(gotoPanel)(this, it) },
    )
    // There is one tab per base provider, in list order, and an empty list gives an empty tab row.
    val tabs = baseProviders.map { scope ->
      Tab(scope, GotoPanelGoToPanelDialogContentTabsClosure2x1x3x2x1x2x1x1x1x1(scope), GotoPanelGoToPanelDialogContentTabsClosure2x1x3x2x1x2x1x1x1x2)
    }
    // The tab row is indented 6dp. It also gets the pluginScope, exportType and collector ref it
    // needs.
    this@gotoDialogContent.Box(Modifier.padding(start = 6.dp)) {
      GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x1x2(tabs, activeBaseProviderState, currentProvider, resultCell, pluginScope,
                                                              exportType, actionContextCollectorRef)(this)
    }
  }
  // Leaves a 4dp gap between the header and the input or results below it.
  context.Spacer(Modifier.height(4.dp))
  // With a query field, the search field holds default focus and gets everything it needs to run
  // searches, including searching, pagesState and query.
  if (currentProvider.showQuery) {
    context.composable {
      context.SearchField(gotoPanel.scopes, currentProvider, textInputState, optionsState, Modifier.focusRequester(defaultFocusRequester),
                          GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x1x3(gotoPanel, activeScope, resultCell, actionContextCollectorRef,
                                                                                 exportType, currentProvider, optionsState, searching, pagesState, query))
    }
  }
  else {
    // without a query field the results area itself takes the default focus; no focus state before its first event
    @Suppress("UNCHECKED_CAST")
    val resultFocusState = context.remember { mutableStateOf<FocusState?>(null) } as MutableState<FocusState>
    // This closure writes every focus change of the results box into resultFocusState. The
    // unchecked cast is only needed because the state starts out as null.
    val onFocusChanged = GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x1x4(resultFocusState)
    // The order is focusRequester, then onFocusChanged, then focusTarget. This makes the box
    // itself the focusable node, so defaultFocusRequester and the focus listener both act on it.
    this.Box(Modifier.focusRequester(defaultFocusRequester).onFocusChanged { onFocusChanged(ClosureContext, it) }.focusTarget(),
             content = GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x1x5(defaultFocusRequester, resultFocusState, activeScope, results,
                                                                               actionContextCollectorRef, exportType, currentProvider,
                                                                               optionsState, searching, pagesState, query))
  }
}

/** The result of the search, or "Searching…" while the first one is on its way; its last row asks for one more page. */
internal fun FocusTargetScope.ResultSection(activeScope: GotoProviderFactory<*>,
                                            results: Cell<Any?>,
                                            actionContextCollectorRef: AtomicRef<ActionContextCollector?>,
                                            exportType: GotoProvider.ExportType,
                                            currentProvider: GotoProvider<Any>,
                                            optionsState: Map<GotoProviderSearchOption, StateCell<Boolean>>,
                                            searching: StateCell<Boolean>,
                                            pagesState: StateCell<Int>,
                                            query: String) = composable {
  // results are keyed by the active scope so switching scopes resets remembered state
  key(activeScope) {
    // Reading the cell here makes this section recompose when the result changes. A null value
    // means no result yet.
    val result = read(results)
    if (result != null) {
      // The collector is remembered inside the key, so each scope gets a new one. It is set into
      // the shared ref on every composition with a result.
      val actionContextCollector = remember { ActionContextCollector() }
      actionContextCollectorRef.set(actionContextCollector)
      // The preview action exists only for providers that show a preview toggle. letIf adds it
      // only when it is non-null, so the !! below cannot hit null.
      val previewAction = if (currentProvider.showTogglePreview) togglePreviewAction() else null
      Box(
        Modifier
          .actionContextCollector(actionContextCollector)
          .testData(GotoPanelTestKeys.resultsFocusRef, focusRequester)
          .testData(GotoPanelTestKeys.result, result)
          .letIf(previewAction != null) { it.contextActions(previewAction!!) }
      ) {
        // resultContent is called with the provider as receiver. It gets the result, the option
        // states and a closure over searching and pagesState.
        with(currentProvider) {
          this@ResultSection.resultContent(result, optionsState,
                                           GotoPanelGoToPanelDialogContentResultSectionClosure2x1x3x2x1x2x1x1x1x3x1x1(searching, pagesState))
        }
      }
    }
    else {
      // Clears the ref so that a collector from an earlier result is not left in place while there
      // is none.
      actionContextCollectorRef.set(null)
      // With an empty query and no result, the section stays blank; with the query "ab" and no
      // result, it shows the hint.
      if (query.isNotEmpty()) {
        gotoPanelHintLabel("Searching\u2026")
      }
    }
  }
}
