/*
 * Sets the left panel's visibility and moves the layout's focus place to match: showing the panel
 * focuses it, while hiding it sends focus to the main panel only if the left panel held it.
 */
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

import fleet.frontend.layout.FleetWindowFocusPlace
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.WindowEntity

internal class WindowViewRenderFleetWindowLayoutClosure1x2x2x2(
  private val windowEntity: WindowEntity,
  private val windowLayoutEntity: FleetWindowLayoutEntity,
): Function2<ChangeScope, Boolean, Unit> {
  override fun invoke(changeScope: ChangeScope, visible: Boolean) {
    // Returns without writing when the window or the left panel entity does not exist.
    if (!windowEntity.exists() || !windowLayoutEntity.leftPanel.exists()) return
    changeScope[windowLayoutEntity.leftPanel, SplitPanelEntity.visibleAttr] = visible
    // Reads visibility back from the entity, not the argument; hiding while the bottom panel holds
    // focus leaves focus there.
    if (windowLayoutEntity.leftPanel.visible) {
      changeScope[windowLayoutEntity, FleetWindowLayoutEntity.focusPlaceAttr] = FleetWindowFocusPlace.LeftPanel
    } else {
      if (windowLayoutEntity.focusPlace == FleetWindowFocusPlace.LeftPanel) {
        changeScope[windowLayoutEntity, FleetWindowLayoutEntity.focusPlaceAttr] = FleetWindowFocusPlace.MainPanel
      }
    }
  }
}
