package fleet.frontend.ui.gotoPanel

import noria.StateCell
import noria.readNonReactive
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListModel

internal class GotoPanelGoToPanelDialogContentResultSectionClosure2x1x3x2x1x2x1x1x1x3x1x1(
  val searching: StateCell<Boolean>,
  val pagesState: StateCell<Int>
) : Function2<ListModel<Any?>, ListActions<Any?>, Unit> {
  override fun invoke(listModel: ListModel<Any?>, actions: ListActions<Any?>): Unit = run {
    // Requests one more page once the list holds at least 100 items and no search is running
    if (listModel.size >= 100 && !readNonReactive(searching)) {
      pagesState.update { it + 1 }
    }
  }
}
