/*
 * Hides the right, bottom and left panels of a window at once and gives focus to the main panel.
 */
package fleet.frontend.ui.layout

import fleet.frontend.actions.PerformChangeScope
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.layout.show
import fleet.frontend.layout.window
import noria.model.Requirement

internal class LayoutActionsHideAllPanelsActionClosure1x1(private val windowLayoutEntity: Requirement<WindowRootLayoutEntity>) : (PerformChangeScope) -> Unit {
  override fun invoke(scope: PerformChangeScope) {
    val windowLayout = scope.getValue(windowLayoutEntity) as? FleetWindowLayoutEntity ?: return
    // Every side panel is hidden, whether it was visible or not and whichever one had focus.
    listOf(windowLayout.rightPanel, windowLayout.bottomPanel, windowLayout.leftPanel).forEach { panel ->
      scope.set(panel, SplitPanelEntity.visibleAttr, false)
    }
    // The non-null assertion throws if the layout has no window.
    scope.show(windowLayout.mainPanel, ShowOpts(requestFocus = true, window = windowLayout.window()!!))
  }
}
