/*
 * Fills a focus data context for a window. It puts the window entity, its root layout entity and
 * an action owner built from the window entity under their data keys.
 */
package fleet.frontend.ui.layout.window

import fleet.compose.foundation.FocusDataContext
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.entity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.WindowRootLayoutEntity

import noria.model.ActionOwnerId
import noria.model.CommonDataKeys

internal class WindowViewRealWindowClosure2x1x3(
  private val windowEntity: WindowEntity,
  private val windowLayoutEntity: WindowRootLayoutEntity,
) : (FocusDataContext) -> Unit {
  override fun invoke(fc: FocusDataContext) = with(fc) {
    put(FleetDataKeys.window, windowEntity)
    put(FleetDataKeys.windowLayout, windowLayoutEntity)
    put(CommonDataKeys.actionOwner, ActionOwnerId.entity(windowEntity))
    // This makes the with block, and so invoke, yield Unit as the function type requires.
    Unit
  }
}
