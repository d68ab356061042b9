/*
 * Writes each LayoutCoordinates passed to it into the shared mutable state, replacing the previous
 * value, and ignores the ClosureContext.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

import noria.ClosureContext

internal class WindowViewRenderFleetWindowLayoutClosure1x2x2x12x1(
  private val coordinates: MutableState<LayoutCoordinates?>
) : (ClosureContext, LayoutCoordinates) -> Unit {
  override fun invoke(scope: ClosureContext, it: LayoutCoordinates): Unit {
    coordinates.value = it
  }
}
