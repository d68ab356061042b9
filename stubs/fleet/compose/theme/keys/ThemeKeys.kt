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
}

object TextStyleKeys {
  private val codeFont = FontSpec("JetBrains Mono", 13.sp, 400)
  private val uiFont = FontSpec("Inter", 13.sp, 400)

  val default: ThemeKey<TextSpec> = ThemeKey("text.default", TextSpec(uiFont))
  val header1: ThemeKey<TextSpec> = ThemeKey("text.header1", TextSpec(uiFont.copy(size = 20.sp, weight = 600)))

  val code: ThemeKey<TextSpec> = ThemeKey("text.code", TextSpec(codeFont, lineHeight = 1.5f))
  val codeBold: ThemeKey<TextSpec> = ThemeKey("text.code.bold", TextSpec(codeFont.copy(weight = 700), lineHeight = 1.5f))
  val codeItalic: ThemeKey<TextSpec> = ThemeKey("text.code.italic", TextSpec(codeFont.copy(italic = true), lineHeight = 1.5f))
}
