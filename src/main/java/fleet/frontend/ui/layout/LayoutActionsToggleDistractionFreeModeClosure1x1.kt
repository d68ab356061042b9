/*
 * Presents the distraction-free mode toggle from the editor rendering setting, checked when the
 * setting is on.
 */
package fleet.frontend.ui.layout

import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.settings.queryFrontendSettings
import noria.model.ActionToggle
import noria.model.PresenterScope

internal object LayoutActionsToggleDistractionFreeModeClosure1x1 : (PresenterScope) -> Unit {
  override fun invoke(scope: PresenterScope) {
    val toggled = queryFrontendSettings(EditorRenderingSettingsKeys.distractionFreeMode)
    scope.toggle = ActionToggle.fromBoolean(toggled)
    // The callback object is given the value shown by the toggle, not a later re-read.
    scope.callback(LayoutActionsToggleDistractionFreeModeClosure1x1x1(toggled))
  }
}
