// Stand-in for fleet.compose.theme's outlines, surfaces with edges or borders, and the theme read from a context.
package fleet.compose.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import java.util.EnumSet
import noria.NoriaContext
import noria.model.Theme

/** The edges of a component. */
enum class Edge { Top, Bottom, Start, End }

/** The Theme in force at this context. */
fun NoriaContext.getTheme(): Theme = getCurrent(LocalTheme)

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

/** Fills [shape] with [color] and draws a [borderWidth] border of [borderColor] around it. */
fun Modifier.surface(color: Color, borderWidth: Dp, borderColor: Color, shape: Shape): Modifier =
  clip(shape).background(color, shape).border(borderWidth, borderColor, shape)
