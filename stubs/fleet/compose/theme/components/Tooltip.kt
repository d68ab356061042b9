// Stand-in for fleet.compose.theme.components' tooltips: a hint shown over a component while the mouse rests on it, in
// composable code and on a context (a text or hint with the shortcut of a trigger, or content of its own).
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package fleet.compose.theme.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.TooltipPlacement
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.composable
import noria.model.Keymap
import noria.model.ThemeKey
import noria.model.Trigger
import noria.noriaContext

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

/** The key stroke that starts [trigger] in the default keymap, as text. */
fun shortcutText(trigger: Trigger?): String? = trigger?.let { Keymap.Default.keyStrokes(it).firstOrNull()?.presentableText() }

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun TooltipBox(text: String?, trigger: Trigger?, tooltipContent: ((NoriaContext) -> Unit)?, content: @Composable () -> Unit) {
  if (text == null && tooltipContent == null) {
    content()
    return
  }
  TooltipArea(
    tooltip = {
      val theme = LocalTheme.current
      Box(Modifier.clip(RoundedCornerShape(4.dp)).background(theme[ThemeKeys.tooltipBackground]).padding(horizontal = 8.dp, vertical = 4.dp)) {
        if (tooltipContent != null) {
          tooltipContent(noriaContext())
        }
        else {
          Row {
            UiText(text!!)
            shortcutText(trigger)?.let { UiText("  $it", color = theme[ThemeKeys.textTertiary]) }
          }
        }
      }
    },
    delayMillis = 600,
    tooltipPlacement = TooltipPlacement.CursorPoint(offset = DpOffset(0.dp, 16.dp)),
    content = content,
  )
}

/**
 * Shows [text] (or [hint]) with the shortcut of [trigger], or [tooltipContent], in a tooltip while the pointer rests on
 * [content].
 */
@kotlin.internal.LowPriorityInOverloadResolution
fun NoriaContext.withTooltip(
  text: String? = null,
  trigger: Trigger? = null,
  tooltipContent: ((NoriaContext) -> Unit)? = null,
  hint: String? = null,
  content: (NoriaContext) -> Unit,
) = composable { TooltipBox(text ?: hint, trigger, tooltipContent) { content(noriaContext()) } }
