package fleet.frontend.ui.layout

import fleet.frontend.FleetFrontendSettingsKeys
import fleet.kernel.change
import kotlinx.coroutines.CoroutineScope

/** Sets the zoom level of the UI to [newValue]. */
internal class LayoutActionsZoomActionClosure1x1x1(private val newValue: Float) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The value is stored exactly as given; nothing here bounds it.
    change { writeFrontendSetting(FleetFrontendSettingsKeys.zoomLevel, newValue) }
  }
}
