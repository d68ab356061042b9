/*
 * Presents and performs show/hide for one side panel (left, right or bottom) of a window layout.
 * The presenter reads the panel's visibility to set the name, the open/closed icon and the toggle
 * state. Its intent callback then either hides the panel by showing the main panel, or shows the
 * panel.
 */
package fleet.frontend.ui.layout

import fleet.frontend.actions.IntentPresenterScope
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.FleetWindowFocusPlace
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.layout.show
import fleet.frontend.layout.window
import fleet.kernel.plugins.PluginScope
import noria.model.ActionToggle
import noria.model.Requirement
import noria.ui.core.Initiator

internal class LayoutActionsTogglePanelActionClosure1x1(
  private val windowLayoutEntity: Requirement<WindowRootLayoutEntity>,
  private val focusPlace: FleetWindowFocusPlace,
  private val panelName: String,
  private val pluginScope: PluginScope,
  private val initiator: Requirement<Initiator?>,
) : (IntentPresenterScope) -> Unit {
  override fun invoke(scope: IntentPresenterScope) {
    // If the layout is not a FleetWindowLayoutEntity, nothing is set on the scope, so there is no
    // name, icon or callback.
    val windowLayout = scope.getValue(windowLayoutEntity) as? FleetWindowLayoutEntity ?: return
    // Only the three panel places are allowed here; any other focus place throws at presentation
    // time.
    val (toggled, iconKey) = when (focusPlace) {
      FleetWindowFocusPlace.RightPanel -> if (windowLayout.rightPanel.visible) true to IconKeys.panelRightOpen else false to IconKeys.panelRightClosed
      FleetWindowFocusPlace.BottomPanel -> if (windowLayout.bottomPanel.visible) true to IconKeys.panelBottomOpen else false to IconKeys.panelBottomClosed
      FleetWindowFocusPlace.LeftPanel -> if (windowLayout.leftPanel.visible) true to IconKeys.panelLeftOpen else false to IconKeys.panelLeftClosed
      else -> error("togglePanelAction should toggle only panels, not splits, $focusPlace")
    }
    scope.name = if (toggled) "Hide $panelName" else "Show $panelName"
    scope.icon = iconKey
    scope.toggle = ActionToggle.fromBoolean(toggled)
    scope.intentCallback(pluginScope) {
      // The panel and its visibility are read again when the callback runs, not taken from the
      // toggled value computed above.
      val (panel, visible) = when (focusPlace) {
        FleetWindowFocusPlace.RightPanel -> windowLayout.rightPanel to windowLayout.rightPanel.visible
        FleetWindowFocusPlace.BottomPanel -> windowLayout.bottomPanel to windowLayout.bottomPanel.visible
        FleetWindowFocusPlace.LeftPanel -> windowLayout.leftPanel to windowLayout.leftPanel.visible
        else -> error("togglePanelAction should toggle only panels, not splits, $focusPlace")
      }

      // The panel is hidden only when it is visible and either already holds focus or the action
      // came from a mouse click or the app menu. For example, a keyboard-triggered action on a
      // visible panel that lacks focus goes to the else branch and shows it.
      if (visible && (windowLayout.focusPlace == focusPlace ||
          getValue(initiator) == Initiator.MouseEvent ||
          getValue(initiator) == Initiator.AppMenu)
      ) {
        // The main panel is shown before the panel's visible attribute is cleared.
        show(windowLayout.mainPanel, ShowOpts(visible = true, window = windowLayout.window()!!))
        panel[SplitPanelEntity.visibleAttr] = false
      }
      else {
        show(panel, ShowOpts(visible = true, window = windowLayout.window()!!))
      }
    }
  }
}
