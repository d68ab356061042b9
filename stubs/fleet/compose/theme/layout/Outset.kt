// Stand-in for fleet.compose.theme.layout's outset: a component laid out beyond its bounds by the given amounts.
package fleet.compose.theme.layout

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Grows the component by [all] on each side, beyond the room its parent gives it. */
fun Modifier.outset(all: Dp): Modifier = outset(all, all, all, all)

/** Grows the component by the given amounts beyond the room its parent gives it, its own place kept. */
fun Modifier.outset(start: Dp = 0.dp, top: Dp = 0.dp, end: Dp = 0.dp, bottom: Dp = 0.dp): Modifier = layout { measurable, constraints ->
  val s = start.roundToPx()
  val t = top.roundToPx()
  val e = end.roundToPx()
  val b = bottom.roundToPx()
  val grown = Constraints(
    minWidth = constraints.minWidth,
    maxWidth = if (constraints.hasBoundedWidth) constraints.maxWidth + s + e else Constraints.Infinity,
    minHeight = constraints.minHeight,
    maxHeight = if (constraints.hasBoundedHeight) constraints.maxHeight + t + b else Constraints.Infinity,
  )
  val placeable = measurable.measure(grown)
  val width = constraints.constrainWidth(placeable.width - s - e)
  val height = constraints.constrainHeight(placeable.height - t - b)
  layout(width, height) { placeable.place(-s, -t) }
}
