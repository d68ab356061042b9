/*
 * Steps the zoom level through the zoomValues table, or resets it to 1 when factor is null. The
 * new value is passed to a launched coroutine.
 */
package fleet.frontend.ui.layout

import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.settings.queryFrontendSettings
import fleet.frontend.zoomValues
import kotlinx.coroutines.launch
import noria.model.PerformScope

internal class LayoutActionsZoomActionClosure1x1 (private val factor: Int?) : (PerformScope) -> Unit {
  override fun invoke(scope: PerformScope) {
    val currentValue = queryFrontendSettings(FleetFrontendSettingsKeys.zoomLevel).toFloat()

    // binarySearch assumes zoomValues is sorted ascending.
    val index = zoomValues.binarySearch(currentValue)

    val newValue = when {
      factor == null -> 1f
      // An exact match moves one slot up or down, depending only on the sign of factor. coerceIn
      // keeps the index at either end, so stepping past the largest value stays there.
      index >= 0 -> zoomValues[(if (factor > 0) index + 1 else index - 1).coerceIn(zoomValues.indices)]
      else -> {
        // a missing value is reported as -(insertion point) - 1
        val insertionPointIndex = -index - 1
        // Example with values [0.8, 1.0, 1.2] and a current level of 1.1: index is -3 and the
        // insertion point is 2. A positive factor picks 1.2, and any other factor picks 1.0.
        zoomValues[(if (factor > 0) insertionPointIndex else insertionPointIndex - 1).coerceIn(zoomValues.indices)]
      }
    }

    scope.coroutineScope.launch(block = LayoutActionsZoomActionClosure1x1x1(newValue))
  }
}
