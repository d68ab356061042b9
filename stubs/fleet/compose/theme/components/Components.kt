// Stand-in for fleet.compose.theme.components' smaller pieces: line thicknesses, the focus ring drawn around a focused
// component, a box shown only after a delay, the scroll targets of scrolled rows, where a scroll bar sits and the
// room around it in its island.
package fleet.compose.theme.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

object Thickness {
  val regular: Dp = 1.dp
  val thick: Dp = 2.dp
}

/** A ring of [color] around the component, in [shape], while [focused]. */
fun Modifier.focusRing(focused: Boolean, shape: Shape, color: Color): Modifier =
  if (focused) border(2.dp, color, shape) else this

/** Shows [content] only after [delayMillis], so that what is ready sooner never shows it. */
@Composable
fun Delayed(delayMillis: Long = 300, modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
  var shown by remember { mutableStateOf(false) }
  LaunchedEffect(Unit) {
    delay(delayMillis)
    shown = true
  }
  Box(modifier) { if (shown) content() }
}

/** A part [active] of a scrolled row and the bounds [bounds] it should be scrolled into, in window coordinates. */
data class ScrollTarget(val active: Rect, val bounds: Rect)

/** Where a scroll bar sits across its scrolled area. */
enum class ScrollBarPosition { Start, End }

/** The room between a scrollbar and the ends of its island. */
fun scrollbarIslandPadding(): Dp = 4.dp
