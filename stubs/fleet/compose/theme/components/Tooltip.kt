// Stand-in for fleet.compose.theme.components' tooltips: a hint shown over a component while the mouse rests on it.
package fleet.compose.theme.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.TooltipPlacement
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import fleet.compose.theme.theme
import noria.model.ThemeKey

private val tooltipBackground = ThemeKey("tooltip.background", Color(0xFF393B40))
private val tooltipBorder = ThemeKey("tooltip.border", Color(0xFF4E5157))

/** [content], with [text] as its tooltip; no tooltip when [text] is null. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun withTooltip(text: String?, content: @Composable () -> Unit) {
  if (text == null) {
    content()
    return
  }
  val theme = theme
  val shape = RoundedCornerShape(4.dp)
  TooltipArea(
    tooltip = {
      Box(Modifier.background(theme[tooltipBackground], shape).border(1.dp, theme[tooltipBorder], shape)
            .padding(horizontal = 8.dp, vertical = 4.dp)) {
        UiText(text)
      }
    },
    delayMillis = 600,
    tooltipPlacement = TooltipPlacement.CursorPoint(offset = DpOffset(0.dp, 16.dp)),
    content = content,
  )
}
