package fleet.frontend.ui.tabs

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import noria.NoriaContext
import noria.StateCell
import noria.readNonReactive
import noria.ui.core.ScrollState

// Scroll width minus the gap kept for the add-tool button, or zero while the size is unknown.
internal class ExtraGapWidthTargetValue(private val durableScrollState: StateCell<ScrollState>) :
  (NoriaContext) -> Dp {
  override fun invoke(context: NoriaContext): Dp {
    val scrollSize = durableScrollState.readNonReactive().scrollSize?.width
    return if (scrollSize != null) {
        // Not clamped: a scroll width below addToolGapSize gives a negative Dp.
        scrollSize - addToolGapSize
      } else {
        0.dp
      }
  }
}
