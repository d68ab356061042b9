/*
 * Fills a focus target scope with the goto panel's content: an optional row of child providers,
 * then the result section built from the captured search state.
 */
package fleet.frontend.ui.gotoPanel

import fleet.compose.theme.ActionContextCollector
import fleet.util.AtomicRef
import noria.Cell
import noria.StateCell
import noria.composable
import noria.impl.Runtime
import noria.ui.components.FocusTargetScope

internal class GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x1x3(private val gotoPanel: GotoPanel, private val activeScope: GotoProviderFactory<*>, private val results: Cell<Any>, private val actionContextCollectorRef: AtomicRef<ActionContextCollector?>, private val exportType: GotoProvider.ExportType, private val currentProvider: GotoProvider<Any>, private val optionsState: Map<GotoProviderSearchOption, StateCell<Boolean>>, private val searching: StateCell<Boolean>, private val pagesState: StateCell<Int>, private val query: String) : (FocusTargetScope) -> Unit {
  override fun invoke(scope: FocusTargetScope) {
    // The row appears only when the base scope has child scopes, yet it renders gotoPanel.scopes
    // rather than those child scopes.
    if (gotoPanel.baseScope().childScopes.isNotEmpty()) {
      Runtime.enterScope(scope, 752)
      scope.composable { scope.childProviders(gotoPanel.scopes) }
      Runtime.exitScope(scope)
    }

    Runtime.enterScope(scope, 753)
    // Every captured value except gotoPanel is forwarded unchanged, so ResultSection sees the same
    // query, pages, options and searching state.
    scope.ResultSection(
      activeScope,
      results,
      actionContextCollectorRef,
      exportType,
      currentProvider,
      optionsState,
      searching,
      pagesState,
      query,
    )
    Runtime.exitScope(scope)
  }
}
