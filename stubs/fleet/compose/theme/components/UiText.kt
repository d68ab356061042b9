// Stand-in for fleet.compose.theme.components' text: a text in a text style of the theme, in the theme's text colour.
package fleet.compose.theme.components

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.FontFeatureTag
import fleet.compose.theme.text.TextSpec
import fleet.compose.theme.text.toFontFeatureSettings
import fleet.compose.theme.theme
import noria.model.ThemeKey

/** [text] in the text style [style] of the theme, or in [spec] when given; [color] defaults to the theme's primary text colour. */
@Composable
fun UiText(
  text: String,
  color: Color? = null,
  modifier: Modifier = Modifier,
  style: ThemeKey<TextSpec> = TextStyleKeys.default,
  spec: TextSpec? = null,
  fontFeatures: Map<FontFeatureTag, Int> = emptyMap(),
) {
  val textSpec = spec ?: theme[style]
  BasicText(text, modifier, style = textSpec.copy(fontFeatures = textSpec.fontFeatures + fontFeatures).textStyle(color ?: theme[ThemeKeys.textPrimary]))
}

/** The Compose text style of this text spec, in [color]. */
fun TextSpec.textStyle(color: Color): TextStyle = TextStyle(
  color = color,
  fontSize = fontSpec.size,
  fontWeight = FontWeight(fontSpec.weight),
  fontStyle = if (fontSpec.italic) FontStyle.Italic else FontStyle.Normal,
  fontFamily = if (fontSpec.family.contains("Mono")) FontFamily.Monospace else FontFamily.SansSerif,
  lineHeight = lineHeight.em,
  baselineShift = baselineShift,
  fontFeatureSettings = fontFeatures.toFontFeatureSettings(),
)
