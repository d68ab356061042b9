package fleet.frontend.ui.layout.window

import noria.ui.components.DragAndDropData

// The border only highlights the panel: the drop itself is taken by the tab groups' targets inside it
internal object WindowViewDndDroppableWithBorderClosure3 : (DragAndDropData) -> Unit {
  /**
   * Must stay empty so that a drop is handled only by the targets inside the panel.
   */
  override fun invoke(data: DragAndDropData) {}
}
