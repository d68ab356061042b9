package fleet.frontend.ui.layout.window

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

import kotlin.jvm.internal.Lambda

import noria.ClosureContext

internal class WindowViewRenderFleetWindowLayoutClosure1x2x2x12x1(
  private val coordinates: MutableState<LayoutCoordinates?>
) : Function2<ClosureContext, LayoutCoordinates, Unit>,
    Lambda<Unit>(2) {
  override fun invoke(scope: ClosureContext, it: LayoutCoordinates): Unit {
    coordinates.value = it
  }
}
