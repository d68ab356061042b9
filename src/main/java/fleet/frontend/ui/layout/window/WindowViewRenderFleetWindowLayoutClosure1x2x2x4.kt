/*
 * Tells whether the right panel counts as shown: true only if the window and right panel entities
 * both exist and the panel's visible attribute is set, with missing entities giving false first.
 */
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.exists

import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.WindowEntity

import noria.ReadScope

internal class WindowViewRenderFleetWindowLayoutClosure1x2x2x4(
  private val windowEntity: WindowEntity,
  private val windowLayoutEntity: FleetWindowLayoutEntity
): Function1<ReadScope, Boolean> {
  override fun invoke(readScope: ReadScope): Boolean {
    return windowEntity.exists() && windowLayoutEntity.rightPanel.exists() && windowLayoutEntity.rightPanel.visible
  }
}
