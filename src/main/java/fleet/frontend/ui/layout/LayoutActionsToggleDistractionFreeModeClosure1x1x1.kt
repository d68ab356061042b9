/*
 * Performs the distraction-free toggle: invoke launches a coroutine on the perform scope that
 * writes the opposite of toggled, the state the closure was built with, into the frontend
 * settings.
 */
package fleet.frontend.ui.layout

import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.kernel.change
import kotlinx.coroutines.launch
import noria.model.PerformScope

/** Leaves distraction-free mode when it is on, enters it otherwise. */
internal class LayoutActionsToggleDistractionFreeModeClosure1x1x1(private val toggled: Boolean) : (PerformScope) -> Unit {
  override fun invoke(scope: PerformScope) {
    scope.coroutineScope.launch {
      change { writeFrontendSetting(EditorRenderingSettingsKeys.distractionFreeMode, !toggled) }
    }
  }
}
