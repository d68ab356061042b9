package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import noria.StateCell
import noria.scope
import noria.model.components.TextInputData
import noria.ui.components.FocusTargetScope
import noria.ui.components.tabs.Tab
import noria.ui.core.focusNode
import noria.ui.withModifier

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
  @Composable
  fun FocusTargetScope.ResultSection() {
    // results are keyed by the active scope so switching scopes resets remembered state
    scope(activeScope) {
      val result = read(results)
      if (result != null) {
        val actionContextCollector = remember { ActionContextCollector() }
        actionContextCollectorRef.set(actionContextCollector)
        withModifier(
          Modifier
            .actionContextCollector(actionContextCollector)
            .testData(GotoPanelTestKeys.resultsFocusRef, focusNode)
            .testData(GotoPanelTestKeys.result, result)
            .letIf(exportType == GotoProvider.ExportType.YES) { it.contextActions(exportToTabAction(currentProvider, result)) }
            .letIf(currentProvider.showTogglePreview) { it.contextActions(togglePreviewAction()) }
        ) {
          currentProvider.resultContent(this@ResultSection, result, optionsState) { isSearching, pages ->
            searching.set(isSearching)
            pagesState.set(pages)
          }
        }
      }
      else {
        actionContextCollectorRef.set(null)
        if (query.isNotEmpty()) {
          gotoPanelHintLabel("Searching\u2026")
        }
      }
    }
  }

  if (requiresSimplifiedHeader(gotoPanel)) {
    simplifiedHeader(activeScope) {
      currentProvider.headerContent(this, results)
    }
  }
  else {
    val activeBaseProviderState = dbCell({ gotoPanel.activeBaseProvider }) { provider ->
      gotoPanel.activeBaseProvider = provider
    } as StateCell<GotoProviderFactory<*>?>
    val tabs = baseProviders.map { scope ->
      Tab(scope, { _, _, _ -> tabLabel(scope) }, { })
    }
    withModifier(Modifier.padding(start = 6.dp)) {
      gotoTabs(tabs, activeBaseProviderState, currentProvider, results, pluginScope, exportType, actionContextCollectorRef)
    }
  }
  Spacer(Modifier.height(4.dp))
  if (currentProvider.showQuery) {
    SearchField(gotoPanel.scopes, currentProvider, textInputState, optionsState, Modifier.focusRequester(defaultFocusRequester)) {
      ResultSection()
    }
  }
  else {
    // without a query field the results area itself takes the default focus
    var resultFocusState by remember { mutableStateOf<FocusState?>(null) }
    Box(Modifier.focusRequester(defaultFocusRequester).onFocusChanged { resultFocusState = it }.focusTarget()) {
      FocusTarget(defaultFocusRequester, resultFocusState?.hasFocus == true) {
        ResultSection()
      }
    }
  }
}
