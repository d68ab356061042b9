/*
 * Lays out the result area within a box by opening a FocusTargetScope on it, passing
 * defaultFocusRequester. Every constructor value is handed on unchanged to two nested closures;
 * the class itself keeps no state of its own.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import fleet.compose.theme.ActionContextCollector
import fleet.util.AtomicRef
import noria.Cell
import noria.StateCell
import noria.ui.components.FocusTargetScope

internal class GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x1x5(
  val defaultFocusRequester: FocusRequester,
  val resultFocusState: MutableState<FocusState>,
  val activeScope: GotoProviderFactory<*>,
  val results: Cell<Any?>,
  val actionContextCollectorRef: AtomicRef<ActionContextCollector?>,
  val exportType: GotoProvider.ExportType,
  val currentProvider: GotoProvider<Any>,
  val optionsState: Map<GotoProviderSearchOption, StateCell<Boolean>>,
  val searching: StateCell<Boolean>,
  val pagesState: StateCell<Int>,
  val query: String
) : Function1<BoxScope, Unit> {
  override fun invoke(box: BoxScope): Unit = run {
    // The first nested closure gets only resultFocusState; the second gets every other captured
    // value except the focus requester, in constructor order.
    FocusTargetScope(box, defaultFocusRequester, GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x1x5x1(resultFocusState),
      GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x1x5x2(
        activeScope,
        results,
        actionContextCollectorRef,
        exportType,
        currentProvider,
        optionsState,
        searching,
        pagesState,
        query
      ))
  }
}
