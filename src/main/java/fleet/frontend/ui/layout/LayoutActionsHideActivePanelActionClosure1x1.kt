package fleet.frontend.ui.layout

import fleet.frontend.actions.IntentPresenterScope
import fleet.frontend.layout.FleetWindowFocusPlace
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.layout.show
import fleet.frontend.layout.window
import fleet.kernel.plugins.PluginScope
import noria.model.Requirement

internal class LayoutActionsHideActivePanelActionClosure1x1(private val windowLayout: Requirement<WindowRootLayoutEntity>,
                                                            private val pluginScope: PluginScope) : (IntentPresenterScope) -> Unit {
  override fun invoke(intentDynamic: IntentPresenterScope) {
    val wl = intentDynamic.getValue(windowLayout) as? FleetWindowLayoutEntity ?: return
    if (wl.focusPlace !is FleetWindowFocusPlace.MainPanel) {
      intentDynamic.intentCallback(pluginScope) {
        val panel = when (wl.focusPlace) {
          FleetWindowFocusPlace.RightPanel -> wl.rightPanel
          FleetWindowFocusPlace.BottomPanel -> wl.bottomPanel
          FleetWindowFocusPlace.LeftPanel -> wl.leftPanel
          else -> error("hideActivePanelAction should hide only panels, not splits, ${wl.focusPlace}")
        }
        set(panel, SplitPanelEntity.visibleAttr, false)
        // hand the focus back to the main panel
        show(wl.mainPanel as LayoutEntity, ShowOpts(requestFocus = true, window = wl.window()!!))
      }
    }
  }
}
