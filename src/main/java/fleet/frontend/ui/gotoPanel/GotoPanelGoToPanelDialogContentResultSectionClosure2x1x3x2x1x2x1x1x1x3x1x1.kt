package fleet.frontend.ui.gotoPanel

import noria.StateCell
import noria.readNonReactive
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListModel

internal class GotoPanelGoToPanelDialogContentResultSectionClosure2x1x3x2x1x2x1x1x1x3x1x1(
  val searching: StateCell<Boolean>,
  val pagesState: StateCell<Int>
) : Function2<ListModel<*>, ListActions<*>, Unit> {
  override fun invoke(listModel: ListModel<*>, actions: ListActions<*>): Unit = run {
    // Requests one more page once the list holds all the pages asked for and no search is running
    if (listModel.size >= readNonReactive(pagesState) * PageSize && !readNonReactive(searching)) {
      // With 2 pages requested, a list holding 2 × PageSize items raises the count to 3.
      pagesState.update { it + 1 }
    }
  }
}
