package fleet.frontend.ui.layout.window

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Supplies a fixed size of 500 dp.
internal object AirWindowViewRenderAirWindowLayoutClosure1x1 : () -> Dp {
  /**
   * Returns the same value on every call; it never depends on window or content size.
   */
  override fun invoke(): Dp = 500.dp
}
