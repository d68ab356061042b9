// Stand-in for fleet.compose.theme.components used by tab headers and tab rows: thicknesses, icon buttons and their
// styles, icons drawn by name, theme text, tooltips, context menus and the scroll targets of scrolled rows.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package fleet.compose.theme.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ContextMenuArea
import androidx.compose.foundation.ContextMenuItem
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.TooltipPlacement
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.compose.theme.text.TextSpec
import noria.NoriaContext
import noria.composable
import noria.model.Keymap
import noria.model.ThemeKey
import noria.model.Trigger
import noria.noriaContext

object Thickness {
  val regular: Dp = 1.dp
  val thick: Dp = 2.dp
}

val defaultIconSize: DpSize = DpSize(16.dp, 16.dp)

/** Button colours given as the product's 21 colours of a button's states: the first six are the background at rest,
 * hovered and pressed, then the foreground at rest, hovered and pressed; the others (borders, focus, disabled and
 * selected states, shadow) are not drawn by these buttons. */
@Suppress("UNUSED_PARAMETER")
fun ButtonColors(
  defaultBackground: Color, defaultBackgroundHovered: Color, defaultBackgroundPressed: Color,
  defaultForeground: Color, defaultForegroundHovered: Color, defaultForegroundPressed: Color,
  defaultBorder: Color, defaultBorderHovered: Color, defaultBorderPressed: Color,
  focusedBackground: Color, focusedBorder: Color, focusedOutline: Color,
  disabledBackground: Color, disabledForeground: Color, disabledBorder: Color,
  selectedBackground: Color, selectedBackgroundHovered: Color, selectedBackgroundPressed: Color,
  selectedForeground: Color, selectedBorder: Color, shadow: Color,
): ButtonColors = ButtonColors(
  defaultBackground, defaultBackgroundHovered, defaultBackgroundPressed,
  defaultForeground, defaultForegroundHovered, defaultForegroundPressed,
)

/** A small square button with no background until it is hovered. */
fun tinyGhostButtonStyle(): ButtonStyle = ButtonStyle(
  ButtonDecorations(shape = RoundedCornerShape(3.dp), height = 18.dp, minWidth = 18.dp, horizontalPadding = 1.dp, verticalPadding = 1.dp),
  ButtonColors(Color.Transparent, Color(0x1FFFFFFF), Color(0x33FFFFFF), Color(0xFFCED0D6), Color(0xFFDFE1E5), Color(0xFFDFE1E5)),
)

/** A button showing [icon]; [onClick] runs when it is clicked. It does not take the focus from where it is. */
fun NoriaContext.Button(icon: ThemeKey<String>, modifier: Modifier = Modifier, style: ButtonStyle = tinyGhostButtonStyle(), onClick: () -> Unit) =
  composable { IconButton(icon, modifier, style, onClick) }

@Composable
fun Button(icon: ThemeKey<String>, modifier: Modifier = Modifier, style: ButtonStyle = tinyGhostButtonStyle(), onClick: () -> Unit) =
  IconButton(icon, modifier, style, onClick)

@Composable
private fun IconButton(icon: ThemeKey<String>, modifier: Modifier, style: ButtonStyle, onClick: () -> Unit) {
  val interactions = remember { MutableInteractionSource() }
  val hovered = interactions.collectIsHoveredAsState().value
  val pressed = interactions.collectIsPressedAsState().value
  val colors = style.colors.colors(hovered, pressed)
  val decorations = style.decorations
  Box(
    modifier
      .defaultMinSize(decorations.minWidth, decorations.height)
      .clip(decorations.shape)
      .background(colors.background, decorations.shape)
      .hoverable(interactions)
      .focusProperties { canFocus = false }
      .clickable(interactions, indication = null, onClick = onClick)
      .padding(horizontal = decorations.horizontalPadding, vertical = decorations.verticalPadding),
    contentAlignment = Alignment.Center,
  ) {
    Icon(icon, defaultIconSize, tint = colors.foreground)
  }
}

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

/** [text] in one line, in [style] (the default UI text when null) and [color] (the primary text colour when unspecified), its lines aligned as [paragraphStyle] says. */
@Composable
fun UiText(
  text: String,
  color: Color = Color.Unspecified,
  style: ThemeKey<TextSpec>? = null,
  paragraphStyle: NoriaParagraphStyle,
  modifier: Modifier = Modifier,
) {
  val theme = LocalTheme.current
  val spec = theme[style ?: TextStyleKeys.default]
  BasicText(
    text,
    modifier,
    style = spec.textStyle(if (color == Color.Unspecified) theme[ThemeKeys.textPrimary] else color).copy(textAlign = paragraphStyle.textAlign),
    maxLines = 1,
    overflow = TextOverflow.Ellipsis,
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

/** Opens the menu that [menu] gives when [content] is right-clicked. */
fun NoriaContext.withMenu(menu: () -> List<ContextMenuItem>, content: NoriaContext.() -> Unit) = composable {
  ContextMenuArea(items = menu) { noriaContext().content() }
}

/** A part [active] of a scrolled row and the bounds [bounds] it should be scrolled into, in window coordinates. */
data class ScrollTarget(val active: Rect, val bounds: Rect)

/** Where a scroll bar sits across its scrolled area. */
enum class ScrollBarPosition { Start, End }
