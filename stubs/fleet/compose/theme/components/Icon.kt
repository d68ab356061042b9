// Stand-in for fleet.compose.theme.components' icons: the icon a theme key names, drawn by name at a size in a tint
// (a colour, or the "icon" colour of a colour map), and the default icon size. The product's art is not here: a few
// icons are drawn as lines, the others are each one solid shape in a colour of their own, half mixed with the tint
// (the theme's icon colour when unspecified).
package fleet.compose.theme.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import noria.model.ThemeKey

val defaultIconSize: DpSize = DpSize(16.dp, 16.dp)

private enum class Shape { Circle, Square, Diamond, Up, Down, Left, Right }

private val blue = Color(0xFF548AF7)
private val teal = Color(0xFF3FB5B5)
private val green = Color(0xFF5FB865)
private val yellow = Color(0xFFD9A343)
private val orange = Color(0xFFE08855)
private val red = Color(0xFFE55765)
private val purple = Color(0xFFA571E6)
private val pink = Color(0xFFD46BA8)
private val grey = Color(0xFF8C8F96)

/** The shape and colour of each icon that has no drawing: neighbours and the states of one control differ. */
private val shapes: Map<String, Pair<Shape, Color>> = mapOf(
  "arrowUp" to (Shape.Up to blue), "arrowDown" to (Shape.Down to teal),
  "chevronRight" to (Shape.Right to grey), "chevronDown" to (Shape.Down to grey),
  "matchCase" to (Shape.Square to orange), "words" to (Shape.Circle to green), "regex" to (Shape.Diamond to purple),
  "previewRightOpen" to (Shape.Right to teal), "previewRightClosed" to (Shape.Right to orange),
  "previewBottomOpen" to (Shape.Down to teal), "previewBottomClosed" to (Shape.Down to orange),
  "panelLeftOpen" to (Shape.Left to teal), "panelLeftClosed" to (Shape.Left to orange),
  "panelRightOpen" to (Shape.Right to teal), "panelRightClosed" to (Shape.Right to orange),
  "panelBottomOpen" to (Shape.Down to teal), "panelBottomClosed" to (Shape.Down to orange),
  "openInTab" to (Shape.Square to blue), "folder" to (Shape.Square to yellow), "file" to (Shape.Square to grey),
  "fileText" to (Shape.Square to grey), "keymap" to (Shape.Diamond to pink), "settings" to (Shape.Circle to grey),
  "plugin" to (Shape.Diamond to green), "search" to (Shape.Circle to blue), "aiAssistant" to (Shape.Circle to purple),
  "error" to (Shape.Diamond to red), "alert" to (Shape.Diamond to orange),
  "breakpoint" to (Shape.Circle to red), "breakpointInactive" to (Shape.Circle to grey),
  "onBreakpoint" to (Shape.Diamond to red), "processError" to (Shape.Square to red), "processRunning" to (Shape.Circle to green),
  "imageLarge" to (Shape.Square to purple), "splitDown" to (Shape.Down to green), "splitRight" to (Shape.Right to green),
)

/** The icon named by [key]'s value, drawn at [size] in [tint] (the theme's icon colour when unspecified). */
@Composable
fun Icon(key: ThemeKey<String>, size: DpSize = defaultIconSize, modifier: Modifier = Modifier, tint: Color = Color.Unspecified) {
  val theme = LocalTheme.current
  val name = theme[key]
  val color = if (tint == Color.Unspecified) theme[ThemeKeys.iconDefault] else tint
  Canvas(modifier.size(size)) {
    val w = size.width.toPx()
    val h = size.height.toPx()
    val stroke = (w / 12f).coerceAtLeast(1f)
    when (name) {
      "close" -> {
        val inset = w * 0.3f
        drawLine(color, Offset(inset, inset), Offset(w - inset, h - inset), stroke, StrokeCap.Round)
        drawLine(color, Offset(w - inset, inset), Offset(inset, h - inset), stroke, StrokeCap.Round)
      }
      "add" -> {
        val inset = w * 0.22f
        drawLine(color, Offset(w / 2, inset), Offset(w / 2, h - inset), stroke, StrokeCap.Round)
        drawLine(color, Offset(inset, h / 2), Offset(w - inset, h / 2), stroke, StrokeCap.Round)
      }
      "panelLeft", "panelRight", "panelBottom" -> {
        val inset = w * 0.12f
        drawRoundRect(color, Offset(inset, inset), androidx.compose.ui.geometry.Size(w - 2 * inset, h - 2 * inset),
                      CornerRadius(w * 0.1f), style = Stroke(stroke))
        when (name) {
          "panelLeft" -> drawLine(color, Offset(w * 0.4f, inset), Offset(w * 0.4f, h - inset), stroke)
          "panelRight" -> drawLine(color, Offset(w * 0.6f, inset), Offset(w * 0.6f, h - inset), stroke)
          else -> drawLine(color, Offset(inset, h * 0.6f), Offset(w - inset, h * 0.6f), stroke)
        }
      }
      else -> {
        val (shape, own) = shapes[name] ?: (Shape.Square to grey)
        val fill = lerp(own, color, 0.5f).copy(alpha = color.alpha)
        val (l, t, r, b) = listOf(w * 0.15f, h * 0.15f, w * 0.85f, h * 0.85f)
        val points = when (shape) {
          Shape.Circle -> return@Canvas drawCircle(fill, w * 0.35f)
          Shape.Square -> return@Canvas drawRoundRect(fill, Offset(l, t), androidx.compose.ui.geometry.Size(r - l, b - t), CornerRadius(w * 0.1f))
          Shape.Diamond -> listOf(Offset(w / 2, t), Offset(r, h / 2), Offset(w / 2, b), Offset(l, h / 2))
          Shape.Up -> listOf(Offset(w / 2, t), Offset(r, b), Offset(l, b))
          Shape.Down -> listOf(Offset(l, t), Offset(r, t), Offset(w / 2, b))
          Shape.Left -> listOf(Offset(r, t), Offset(r, b), Offset(l, h / 2))
          Shape.Right -> listOf(Offset(l, t), Offset(r, h / 2), Offset(l, b))
        }
        drawPath(Path().apply { moveTo(points[0].x, points[0].y); points.drop(1).forEach { lineTo(it.x, it.y) }; close() }, fill)
      }
    }
  }
}

/** The icon of [iconKey] at [size], its "icon" colour from [colors] (the theme's icon colour otherwise). */
@Composable
fun Icon(iconKey: ThemeKey<String>, size: DpSize, colors: Map<String, Color>) =
  Icon(iconKey, size, tint = colors["icon"] ?: Color.Unspecified)

/** The icon of [iconKey] at the default size, in [color]. */
@Composable
fun Icon(iconKey: ThemeKey<String>, color: Color, modifier: Modifier = Modifier) =
  Icon(iconKey, defaultIconSize, modifier, tint = color)

/** The icon of a button that shows no text: for an icon drawn as a shape, the last word of its name under it, in the text
 * colour half mixed with [tint]. */
@Composable
fun ButtonIcon(key: ThemeKey<String>, tint: Color) = Column(horizontalAlignment = Alignment.CenterHorizontally) {
  val theme = LocalTheme.current
  val name = theme[key]
  Icon(key, defaultIconSize, tint = tint)
  if (name in shapes) {
    val text = theme[ThemeKeys.textPrimary]
    BasicText(name.split(Regex("(?=[A-Z])")).last().lowercase(),
              style = theme[TextStyleKeys.default].textStyle(if (tint.isSpecified) lerp(text, tint, 0.5f) else text).copy(fontSize = 9.sp, lineHeight = 10.sp))
  }
}
