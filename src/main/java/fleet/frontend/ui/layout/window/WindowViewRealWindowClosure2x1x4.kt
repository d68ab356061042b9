/*
 * Renders a window's content in a Box scope, choosing the renderer from the concrete type of the
 * root layout entity. Fleet and Air layouts each get their own renderer; any other type only logs
 * a warning and draws nothing.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.foundation.layout.BoxScope

import fleet.frontend.layout.AirWindowLayoutEntity
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.WindowRootLayoutEntity

internal class WindowViewRealWindowClosure2x1x4(
  private val windowLayoutEntity: WindowRootLayoutEntity,
  private val windowEntity: WindowEntity,
) : (BoxScope) -> Unit {
  override fun invoke(box: BoxScope) {
    // Binding the entity to a val lets each branch use it smart-cast to its matched type.
    when (val layout = windowLayoutEntity) {
      is FleetWindowLayoutEntity -> {
        box.renderFleetWindowLayout(
          windowEntity,
          layout,
        )
      }
      is AirWindowLayoutEntity -> {
        box.renderAirWindowLayout(windowEntity, layout)
      }
      else -> {
        logger.warn { "Unknown window layout type: $layout" }
      }
    }
  }
}
