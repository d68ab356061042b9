/*
 * Hides the side panel that holds focus in a window and moves focus back to the main panel.
 */
package fleet.frontend.ui.layout

import fleet.frontend.actions.IntentPresenterScope
import fleet.frontend.layout.FleetWindowFocusPlace
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.layout.show
import fleet.frontend.layout.window
import fleet.kernel.plugins.PluginScope
import noria.model.Requirement

internal class LayoutActionsHideActivePanelActionClosure1x1(private val windowLayoutEntity: Requirement<WindowRootLayoutEntity>,
                                                            private val pluginScope: PluginScope) : (IntentPresenterScope) -> Unit {
  override fun invoke(scope: IntentPresenterScope) {
    // A layout that is not a FleetWindowLayoutEntity makes this return early, so no intent
    // callback is set up.
    val windowLayout = scope.getValue(windowLayoutEntity) as? FleetWindowLayoutEntity ?: return
    // When the main panel already has focus, there is no side panel to hide, so no callback is
    // registered.
    if (windowLayout.focusPlace !is FleetWindowFocusPlace.MainPanel) {
      scope.intentCallback(pluginScope) {
        // Maps the focus place to the matching side panel. Any other focus place throws when the
        // callback runs.
        val panel = when (windowLayout.focusPlace) {
          FleetWindowFocusPlace.RightPanel -> windowLayout.rightPanel
          FleetWindowFocusPlace.BottomPanel -> windowLayout.bottomPanel
          FleetWindowFocusPlace.LeftPanel -> windowLayout.leftPanel
          else -> error("hideActivePanelAction should hide only panels, not splits, ${windowLayout.focusPlace}")
        }
        set(panel, SplitPanelEntity.visibleAttr, false)
        // hand the focus back to the main panel
        show(windowLayout.mainPanel, ShowOpts(requestFocus = true, window = windowLayout.window()!!))
      }
    }
  }
}
