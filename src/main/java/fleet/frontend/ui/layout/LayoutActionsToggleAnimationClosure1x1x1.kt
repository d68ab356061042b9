package fleet.frontend.ui.layout

import fleet.frontend.FleetFrontendSettingsKeys
import fleet.kernel.change
import kotlinx.coroutines.launch
import noria.model.PerformScope

/** Turns the UI animations off when they are on, on otherwise. */
internal class LayoutActionsToggleAnimationClosure1x1x1(private val animationEnabled: Boolean) : (PerformScope) -> Unit {
  override fun invoke(scope: PerformScope) {
    scope.coroutineScope.launch {
      // This writes the negation of the value captured when the action was presented. The write
      // runs in the launched coroutine, after invoke has returned.
      change { writeFrontendSetting(FleetFrontendSettingsKeys.animationEnabled, !animationEnabled) }
    }
  }
}
