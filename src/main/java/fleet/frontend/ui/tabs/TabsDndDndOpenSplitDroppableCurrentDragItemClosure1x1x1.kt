/*
 * Reads the tab carried by the current drag-and-drop transfer.
 */
package fleet.frontend.ui.tabs

import fleet.frontend.ui.layout.window.DraggedTabEntityKey
import noria.NoriaContext
import noria.ui.components.DragAndDropTransferState
import noria.ui.components.LocalDragAndDropTransferState

/** The tab being dragged, if any. */
internal object TabsDndDndOpenSplitDroppableCurrentDragItemClosure1x1x1 : (NoriaContext) -> Any? {
  /**
   * Null when the state is not a Transfer or its data has no DraggedTabEntityKey entry.
   */
  override fun invoke(context: NoriaContext): Any? =
    (context.read(context.getCurrent(LocalDragAndDropTransferState)) as? DragAndDropTransferState.Transfer)?.data?.get(DraggedTabEntityKey)
}
