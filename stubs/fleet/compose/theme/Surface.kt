// Stand-in for fleet.compose.theme's surfaces and outlines: a shadowed, filled shape drawn behind the component, surfaces
// with lines along some edges or a border around them, and an outline drawn outside the component's bounds.
package fleet.compose.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import java.util.EnumSet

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

/** The edges of a component. */
enum class Edge { Top, Bottom, Start, End }

/** Draws a line of [width] in [color] around [shape], outside the component's bounds. */
fun Modifier.outline(width: Dp, color: Color, shape: Shape): Modifier = drawWithContent {
  drawContent()
  val w = width.toPx()
  val outline = shape.createOutline(size.copy(width = size.width + 2 * w, height = size.height + 2 * w), layoutDirection, this)
  drawContext.transform.translate(-w, -w)
  drawOutline(outline, color, style = Stroke(w))
  drawContext.transform.translate(w, w)
}

/** Fills [shape] with [color] and draws [border] along the given [edges] only. */
fun Modifier.surface(color: Color, border: BorderStroke, shape: Shape, edges: EnumSet<Edge>): Modifier =
  clip(shape).background(color, shape).drawWithContent {
    drawContent()
    val w = border.width.toPx()
    if (w <= 0f) return@drawWithContent
    for (edge in edges) {
      val (start, end) = when (edge) {
        Edge.Top -> Offset(0f, w / 2) to Offset(size.width, w / 2)
        Edge.Bottom -> Offset(0f, size.height - w / 2) to Offset(size.width, size.height - w / 2)
        Edge.Start -> Offset(w / 2, 0f) to Offset(w / 2, size.height)
        Edge.End -> Offset(size.width - w / 2, 0f) to Offset(size.width - w / 2, size.height)
      }
      drawLine(border.brush, start, end, w)
    }
  }

/** Draws a line of [thickness] in [color] along [edges]. */
fun Modifier.surface(thickness: Dp, color: Color, edges: EnumSet<Edge>): Modifier =
  surface(Color.Transparent, BorderStroke(thickness, color), RectangleShape, edges)

/** Fills [shape] with [color] and draws a [borderWidth] border of [borderColor] around it. */
fun Modifier.surface(color: Color, borderWidth: Dp, borderColor: Color, shape: Shape): Modifier =
  clip(shape).background(color, shape).border(borderWidth, borderColor, shape)
