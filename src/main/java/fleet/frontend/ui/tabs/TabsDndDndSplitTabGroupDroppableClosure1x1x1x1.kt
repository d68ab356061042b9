package fleet.frontend.ui.tabs

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import noria.StateCell
import noria.readNonReactive

/** Fills the targeted drop zone with the drag and drop background. */
internal class TabsDndDndSplitTabGroupDroppableClosure1x1x1x1(
  private val splitState: StateCell<SplitState?>,
  private val background: Color,
) : (DrawScope) -> Unit {
  override fun invoke(scope: DrawScope) {
    // Reads the zone without a reactive subscription; with no targeted zone, nothing is drawn.
    val state = splitState.readNonReactive() ?: return
    scope.drawRect(background, state.rect.topLeft, state.rect.size)
  }
}
