// Stand-in for fleet.compose.theme.components' icons: the icon a theme key names, drawn by name at a size in a tint
// (a colour, or the "icon" colour of a colour map), and the default icon size.
package fleet.compose.theme.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.keys.ThemeKeys
import noria.model.ThemeKey

val defaultIconSize: DpSize = DpSize(16.dp, 16.dp)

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
        val inset = w * 0.2f
        drawRoundRect(color, Offset(inset, inset), androidx.compose.ui.geometry.Size(w - 2 * inset, h - 2 * inset),
                      CornerRadius(w * 0.15f), style = Stroke(stroke))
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
