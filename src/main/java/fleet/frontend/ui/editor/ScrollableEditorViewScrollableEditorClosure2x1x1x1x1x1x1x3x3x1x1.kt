package fleet.frontend.ui.editor

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

/** Keeps where the floating panels are, for the vertical scroll to keep the caret clear of them. */
internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x3x1x1(
  private val coordinates: MutableState<LayoutCoordinates?>,
) : (LayoutCoordinates) -> Unit {
  override fun invoke(layoutCoordinates: LayoutCoordinates) {
    // This is overwritten on each layout, so it holds the latest placement until dispose sets it
    // back to null.
    coordinates.value = layoutCoordinates
  }
}
