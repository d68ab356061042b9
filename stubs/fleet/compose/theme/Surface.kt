// Stand-in for fleet.compose.theme's surface: a shadowed, filled shape drawn behind the component.
package fleet.compose.theme

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Fills [shape] with [color] behind the component, with a shadow of [elevation].
 * The shape is drawn [inset] inside the component's bounds; a negative inset draws it outside them.
 */
fun Modifier.surface(
  elevation: Dp = 0.dp,
  color: Brush,
  shape: Shape = RectangleShape,
  inset: Dp = 0.dp,
): Modifier {
  val drawn = if (inset == 0.dp) shape else InsetShape(shape, inset)
  return (if (elevation > 0.dp) shadow(elevation, drawn, clip = false) else this).background(color, drawn)
}

private class InsetShape(private val shape: Shape, private val inset: Dp) : Shape {
  override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
    val d = with(density) { inset.toPx() }
    val inner = Size((size.width - 2 * d).coerceAtLeast(0f), (size.height - 2 * d).coerceAtLeast(0f))
    val path = Path().apply {
      addOutline(shape.createOutline(inner, layoutDirection, density))
      translate(Offset(d, d))
    }
    return Outline.Generic(path)
  }
}
