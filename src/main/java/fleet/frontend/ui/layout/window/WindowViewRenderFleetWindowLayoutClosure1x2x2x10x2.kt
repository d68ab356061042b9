/*
 * Render callback that makes the layout's left panel a drag-and-drop target with a border, passing
 * the border-visibility state and the stored layout coordinates.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

import fleet.frontend.layout.FleetWindowLayoutEntity

import noria.NoriaContext

internal class WindowViewRenderFleetWindowLayoutClosure1x2x2x10x2(
  private val showLeftBorder: MutableState<Boolean>,
  private val coordinates: MutableState<LayoutCoordinates?>,
  private val windowLayoutEntity: FleetWindowLayoutEntity,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    // Both MutableState objects are passed by reference, so the call sees later changes made
    // through them by other code.
    context.dndDroppableWithBorder(showLeftBorder, coordinates, windowLayoutEntity.leftPanel)
  }
}
