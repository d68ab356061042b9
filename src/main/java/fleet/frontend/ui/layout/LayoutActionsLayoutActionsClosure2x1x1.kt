/*
 * Puts a window into workspace-renaming mode.
 */
package fleet.frontend.ui.layout

import com.jetbrains.rhizomedb.exists
import fleet.frontend.actions.PerformChangeScope
import fleet.frontend.layout.WindowEntity

internal class LayoutActionsLayoutActionsClosure2x1x1(private val window: WindowEntity) : (PerformChangeScope) -> Unit {
  override fun invoke(perform: PerformChangeScope) {
    // A window that no longer exists is skipped, so the attribute is only set on a live entity.
    if (window.exists()) {
      perform.set(window, WindowEntity.renamingWorkspaceAttr, true)
    }
  }
}
