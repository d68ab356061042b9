/*
 * Read-scope predicate that is true only when the window entity exists, the layout's left panel
 * exists, and that panel is visible.
 */
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.exists

import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.WindowEntity

import noria.ReadScope

internal class WindowViewRenderFleetWindowLayoutClosure1x2x2x1(
  private val windowEntity: WindowEntity,
  private val windowLayoutEntity: FleetWindowLayoutEntity,
) : (ReadScope) -> Boolean {
  override fun invoke(scope: ReadScope): Boolean {
    // && stops at the first false check, so visible is read only after both exists checks pass.
    return windowEntity.exists() && windowLayoutEntity.leftPanel.exists() && windowLayoutEntity.leftPanel.visible
  }
}
