/*
 * Draws an icon, optionally with a status badge icon of the same size stacked on it in a Box. With
 * a status key, the base icon is clipped by a shape that removes a circle at its bottom-right
 * corner, so the badge drawn on top sits in a gap. That shape is remembered per status key. Status
 * keys without a known radius keep the full rectangle, so nothing is cut.
 */
package fleet.frontend.ui.icons

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.getDefaultIconSize
import fleet.frontend.icons.IconKeys
import noria.NoriaContext
import noria.model.ThemeKey
import noria.remember

@Composable
fun NoriaContext.statusIcon(
  iconKey: ThemeKey<String>,
  statusKey: ThemeKey<String>?,
  size: DpSize = getDefaultIconSize(),
  modifier: Modifier = Modifier,
  palette: Map<String, Color>? = null,
  rotation: State<Float>? = null,
) {
  // Without a status key, the caller's modifier goes straight to the single icon.
  if (statusKey == null) {
    Icon(iconKey, size = size, modifier = modifier, palette = palette, rotation = rotation)
  }
  else {
    Box(modifier) {
      val clipShape = remember(statusKey) { statusKey.statusClipShape() }
      // The caller's modifier sits on the Box, so the base icon only gets the clip. The status
      // icon is drawn second, so it paints above.
      Icon(iconKey, size = size, modifier = Modifier.clip(clipShape), palette = palette, rotation = rotation)
      Icon(statusKey, size = size, palette = palette, rotation = rotation)
    }
  }
}

// Cuts a circle out of the bottom-right corner of the icon, leaving room for the status badge.
private fun ThemeKey<String>.statusClipShape(): Shape =
  object : Shape {
    override fun createOutline(
      size: Size,
      layoutDirection: LayoutDirection,
      density: Density,
    ): Outline {
      val width = size.width
      val height = size.height

      // Unrecognized status keys return an unclipped rectangle early.
      val radius = when (this@statusClipShape) {
        IconKeys.Process.processError -> 3.7f
        IconKeys.Process.processRunning -> 2.5f
        IconKeys.Process.onBreakpoint -> 2.5f
        else -> return Outline.Rectangle(Rect(0f, 0f, size.width, size.height))
      }

      // border pushes the oval 1/16 of the size past the right and bottom edges. For example,
      // processError gives diam 3.7/8 = 0.4625, so on a 16 px icon the oval spans x from 7.6 to
      // 17.
      val border = 0.0625f
      val diam = radius / 8f

      val full = Path().apply {
        addRect(Rect(left = 0f, top = 0f, right = size.width, bottom = size.height))
      }

      val cut = Path().apply {
        addOval(Rect(
          left = (1 - diam - border) * width,
          top = (1 - diam - border) * height,
          right = (1 + border) * width,
          bottom = (1 + border) * height,
        ))
      }

      // Difference subtracts the oval from the full rectangle, so the base icon keeps everything
      // except the corner circle.
      return Outline.Generic(
        path = Path.combine(PathOperation.Difference, full, cut),
      )
    }
  }
