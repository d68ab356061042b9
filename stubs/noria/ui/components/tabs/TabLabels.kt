// Stand-in for noria.ui.components.tabs' tab label: a tab title that keeps its width when it turns bold.
package noria.ui.components.tabs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.BasicText
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import fleet.compose.theme.components.textStyle
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.composable

/** [text] in one line in [color], italic and bold as asked; it takes the width of its bold form, so it does not jump. */
fun NoriaContext.tabNonJumpingLabelText(text: String, color: Color, italic: Boolean = false, bold: Boolean = false) = composable {
  val base = theme[TextStyleKeys.default].textStyle(color).copy(fontStyle = if (italic) FontStyle.Italic else FontStyle.Normal)
  Box {
    BasicText(text, Modifier.alpha(0f), style = base.copy(fontWeight = FontWeight.Bold), maxLines = 1)
    BasicText(text, style = base.copy(fontWeight = if (bold) FontWeight.Bold else base.fontWeight), maxLines = 1, overflow = TextOverflow.Ellipsis)
  }
}
