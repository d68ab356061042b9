// Stand-in for fleet.compose.theme.keys: the theme's colour and text-style keys, with a dark editor theme as defaults.
package fleet.compose.theme.keys

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import fleet.compose.theme.text.FontSpec
import fleet.compose.theme.text.TextSpec
import noria.model.ThemeKey

object ThemeKeys {
  val textSecondary = ThemeKey("text.secondary", Color(0xFFA8ADBD))
  val textTertiary = ThemeKey("text.tertiary", Color(0xFF6F737A))
  val listItemTextSecondary = ThemeKey("listItem.text.secondary", Color(0xFF8C8F96))
  val border = ThemeKey("border", Color(0xFF393B40))
  val popupBackground = ThemeKey("popup.background", Color(0xFF2B2D30))
  val notificationSeparator = ThemeKey("notification.separator", Color(0xFF43454A))
  val ghostButtonOffBackgroundHovered = ThemeKey("ghostButton.off.background.hovered", Color(0xFF393B40))
  val ghostButtonOffBackgroundPressed = ThemeKey("ghostButton.off.background.pressed", Color(0xFF43454A))
  val iconBackgroundRed = ThemeKey("icon.background.red", Color(0xFFE55765))
  val progressSpinnerAccented = ThemeKey("progressSpinner.accented", Color(0xFF548AF7))
  val textPrimary: ThemeKey<Color> = ThemeKey("text.primary", Color(0xFFDFE1E5))
  val backgroundPrimary: ThemeKey<Color> = ThemeKey("background.primary", Color(0xFF1E1F22))
  val islandBackground: ThemeKey<Color> = ThemeKey("island.background", Color(0xFF2B2D30))
  val dragAndDropBorder: ThemeKey<Color> = ThemeKey("dragAndDrop.border", Color(0x663574F0))
  val dragAndDropBorderHighlight: ThemeKey<Color> = ThemeKey("dragAndDrop.border.highlight", Color(0xFF548AF7))
  val dragAndDropBackground: ThemeKey<Color> = ThemeKey("dragAndDrop.background", Color(0x293574F0))
  val iconDefault: ThemeKey<Color> = ThemeKey("icon.default", Color(0xFFCED0D6))
  val tooltipBackground: ThemeKey<Color> = ThemeKey("tooltip.background", Color(0xFF393B40))
  val closeSmallIcon: ThemeKey<String> = ThemeKey("icon.closeSmall", "close")
  val tabBackgroundDefault: ThemeKey<Color> = ThemeKey("tab.background.default", Color.Transparent)
  val tabBackgroundHovered: ThemeKey<Color> = ThemeKey("tab.background.hovered", Color(0x14FFFFFF))
  val tabBackgroundSelected: ThemeKey<Color> = ThemeKey("tab.background.selected", Color(0xFF393B40))
  val tabBackgroundSelectedFocused: ThemeKey<Color> = ThemeKey("tab.background.selectedFocused", Color(0xFF25324D))
  val tabTextDefault: ThemeKey<Color> = ThemeKey("tab.text.default", Color(0xFFB4B8BF))
  val tabTextHovered: ThemeKey<Color> = ThemeKey("tab.text.hovered", Color(0xFFDFE1E5))
  val tabTextSelected: ThemeKey<Color> = ThemeKey("tab.text.selected", Color(0xFFDFE1E5))
  val tabTextSelectedFocused: ThemeKey<Color> = ThemeKey("tab.text.selectedFocused", Color(0xFFFFFFFF))
  val tabBorderDefault: ThemeKey<Color> = ThemeKey("tab.border.default", Color.Transparent)
  val tabBorderHovered: ThemeKey<Color> = ThemeKey("tab.border.hovered", Color.Transparent)
  val tabBorderSelected: ThemeKey<Color> = ThemeKey("tab.border.selected", Color(0xFF5A5D63))
  val tabBorderSelectedFocused: ThemeKey<Color> = ThemeKey("tab.border.selectedFocused", Color(0xFF3574F0))
  val tabOutlineDragAndDrop: ThemeKey<Color> = ThemeKey("tab.outline.dragAndDrop", Color(0xFF3574F0))
  val tabCloseIconDefault: ThemeKey<Color> = ThemeKey("tab.closeIcon.default", Color(0xFF9DA0A8))
  val tabCloseIconHovered: ThemeKey<Color> = ThemeKey("tab.closeIcon.hovered", Color(0xFFDFE1E5))
  val tabCloseIconPressed: ThemeKey<Color> = ThemeKey("tab.closeIcon.pressed", Color(0xFFFFFFFF))
  val gitDiffTextAdded: ThemeKey<Color> = ThemeKey("gitDiff.text.added", Color(0xFF73BD79))
  val gitDiffTextModified: ThemeKey<Color> = ThemeKey("gitDiff.text.modified", Color(0xFF70AEFF))
  val gitDiffTextConflict: ThemeKey<Color> = ThemeKey("gitDiff.text.conflict", Color(0xFFE55765))
  val gitDiffTextDeleted: ThemeKey<Color> = ThemeKey("gitDiff.text.deleted", Color(0xFFDB5C5C))
}

object TextStyleKeys {
  private val codeFont = FontSpec("JetBrains Mono", 13.sp, 400)
  private val uiFont = FontSpec("Inter", 13.sp, 400)

  val default: ThemeKey<TextSpec> = ThemeKey("text.default", TextSpec(uiFont))
  val header1: ThemeKey<TextSpec> = ThemeKey("text.header1", TextSpec(uiFont.copy(size = 20.sp, weight = 600)))
  val header3: ThemeKey<TextSpec> = ThemeKey("text.header3", TextSpec(uiFont.copy(size = 15.sp, weight = 600)))

  val code: ThemeKey<TextSpec> = ThemeKey("text.code", TextSpec(codeFont, lineHeight = 1.5f))
  val codeBold: ThemeKey<TextSpec> = ThemeKey("text.code.bold", TextSpec(codeFont.copy(weight = 700), lineHeight = 1.5f))
  val codeItalic: ThemeKey<TextSpec> = ThemeKey("text.code.italic", TextSpec(codeFont.copy(italic = true), lineHeight = 1.5f))
}
