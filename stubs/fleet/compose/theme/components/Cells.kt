// Stand-in for fleet.compose.theme.components' item cells: how an item of a list or popup is shown (under the
// cursor, hovered, in a focused list) and the colours its cell is drawn in.
package fleet.compose.theme.components

import androidx.compose.ui.graphics.Color
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.keys.ThemeKeys
import noria.NoriaContext

/** How an item shows: under the cursor ([selected]), under the mouse, in a list that holds the focus. */
interface ItemOpts {
  val selected: Boolean
  val hovered: Boolean
  val focused: Boolean
}

/** The colours of an item's cell: its text, secondary text, the icon palette and the background. */
data class ItemCellColors(
  val text: Color,
  val secondaryText: Color,
  val palette: Map<String, Color>,
  val background: Color = Color.Transparent,
)

/** The colours of an item of a popup list as [opts] shows it. */
fun NoriaContext.popupItemCellColors(opts: ItemOpts): ItemCellColors {
  val theme = getCurrent(LocalTheme)
  val background = when {
    opts.selected && opts.focused -> theme[ThemeKeys.listItemBackgroundSelectedFocused]
    opts.selected -> theme[ThemeKeys.listItemBackgroundSelected]
    opts.hovered -> theme[ThemeKeys.listItemBackgroundHovered]
    else -> Color.Transparent
  }
  val text = if (opts.selected && opts.focused) theme[ThemeKeys.listItemTextSelectedFocused] else theme[ThemeKeys.textPrimary]
  return ItemCellColors(text, theme[ThemeKeys.listItemTextSecondary], mapOf("icon" to theme[ThemeKeys.iconDefault]), background)
}
