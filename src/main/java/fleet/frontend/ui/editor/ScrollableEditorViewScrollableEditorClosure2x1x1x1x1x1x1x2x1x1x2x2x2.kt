package fleet.frontend.ui.editor

import androidx.compose.ui.unit.Dp
import noria.NoriaContext
import noria.StateCell
import noria.ui.core.ScrollState

/**
 * Checks whether the vertical offset has passed paddingTop. At exactly paddingTop the result is
 * false.
 */
internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1x1x2x2x2(
  private val verticalScrollState: StateCell<ScrollState>,
  private val paddingTop: Dp,
) : Function1<NoriaContext, Boolean> {
  // True once the vertical scroll position is below the top padding
  override fun invoke(context: NoriaContext): Boolean = context.read(verticalScrollState)
    .position.y > paddingTop
}
