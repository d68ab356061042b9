// Stand-in for fleet.compose.theme.layout's dialog shapes: a dialog of a fixed width near the top of the window.
package fleet.compose.theme.layout

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.surface
import fleet.compose.theme.theme
import noria.model.ThemeKey

private val dialogBackground = ThemeKey("dialog.background", Color(0xFF2B2D30))
private val dialogBorder = ThemeKey("dialog.border", Color(0xFF43454A))

/** Draws the component as a dialog [width] wide, a little below the top of the box it is shown in. */
fun Modifier.topDialog(width: Dp): Modifier = composed {
  val theme = theme
  val shape = RoundedCornerShape(8.dp)
  padding(top = 72.dp)
    .width(width)
    .surface(elevation = 12.dp, color = SolidColor(theme[dialogBackground]), shape = shape)
    .border(1.dp, theme[dialogBorder], shape)
}
