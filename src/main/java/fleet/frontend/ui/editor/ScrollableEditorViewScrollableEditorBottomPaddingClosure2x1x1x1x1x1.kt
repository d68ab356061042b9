package fleet.frontend.ui.editor

import androidx.compose.ui.unit.Dp

import noria.Cell
import noria.ReadScope
import noria.StateCell
import noria.ui.core.ScrollState

/** The height of the editor's viewport, once it is laid out. */
internal class ScrollableEditorViewScrollableEditorBottomPaddingClosure2x1x1x1x1x1(
  private val verticalScrollStateModel: StateCell<ScrollState>,
) : Cell<Dp?> {
  /**
   * Null until the vertical scroll has been laid out and has a size.
   */
  override fun ReadScope.read(): Dp? = read(verticalScrollStateModel).scrollSize?.height
}
