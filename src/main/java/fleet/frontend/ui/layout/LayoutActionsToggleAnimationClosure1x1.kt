/*
 * Presents the UI animation toggle from the current frontend setting. The checked state, the label
 * ("Disable" when on, "Enable" when off) and the callback all come from one read of the setting.
 */
package fleet.frontend.ui.layout

import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.settings.queryFrontendSettings
import noria.model.ActionToggle
import noria.model.PresenterScope

internal object LayoutActionsToggleAnimationClosure1x1 : (PresenterScope) -> Unit {
  override fun invoke(scope: PresenterScope) {
    val animationEnabled = queryFrontendSettings(FleetFrontendSettingsKeys.animationEnabled)
    scope.toggle = ActionToggle.fromBoolean(animationEnabled)
    scope.name = if (animationEnabled) "Disable UI Animations" else "Enable UI Animations"
    // The callback receives the value read above, so it acts on the same state the toggle and name
    // display.
    scope.callback(LayoutActionsToggleAnimationClosure1x1x1(animationEnabled))
  }
}
