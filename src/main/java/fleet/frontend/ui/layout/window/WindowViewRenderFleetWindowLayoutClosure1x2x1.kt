/*
 * Render callback that draws the window layout's header entity at the Header render location,
 * using the layout entity captured at construction.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.navigation.RenderLocation
import fleet.frontend.renderEntity

import noria.NoriaContext

internal class WindowViewRenderFleetWindowLayoutClosure1x2x1(
  private val windowLayoutEntity: FleetWindowLayoutEntity,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    context.renderEntity(windowLayoutEntity.header, RenderLocation.Header)
  }
}
