// Stand-in for fleet.compose.theme.components' text: a text in a text style of the theme, in the theme's text colour, in
// composable code and as lowered code calls it with a context (with a colour and a modifier, or in a text spec with
// extra font features); a text aligned as a paragraph style says; plain secondary text; and the Compose style of a
// theme text spec.
package fleet.compose.theme.components

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.FontRasterizationSettings
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.em
import fleet.compose.theme.FontResources
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.FontFeatureTag
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.compose.theme.text.TextSpec
import fleet.compose.theme.text.toFontFeatureSettings
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.composable
import noria.model.Theme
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

/** [text] in [color] and [textSpec], with [fontFeatures] turned on besides its own. */
fun NoriaContext.UiText(
  text: String,
  color: Color? = null,
  modifier: Modifier = Modifier,
  textSpec: TextSpec,
  fontFeatures: Map<FontFeatureTag, Int> = emptyMap(),
) = composable { ContextUiText(text, color, modifier, textSpec, fontFeatures) }

@Composable
private fun ContextUiText(text: String, color: Color?, modifier: Modifier, textSpec: TextSpec, fontFeatures: Map<FontFeatureTag, Int>) {
  UiText(text, color, modifier, spec = textSpec, fontFeatures = fontFeatures)
}

fun UiText(context: NoriaContext, text: String, color: Color, modifier: Modifier = Modifier) = context.UiText(text, color, modifier)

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

/** [text] in the default UI style, in [color] (the secondary text colour when unspecified). */
@Composable
fun Text(text: String, modifier: Modifier = Modifier, color: Color = Color.Unspecified) {
  val c = if (color == Color.Unspecified) theme[ThemeKeys.textSecondary] else color
  BasicText(text, modifier, style = theme[TextStyleKeys.default].textStyle(c))
}

/** The Compose text style of [textSpec] in [theme]'s primary text colour, lines centred in their height. */
fun composeStyle(
  textSpec: TextSpec,
  theme: Theme,
  fontResources: FontResources,
  fontRasterizationSettings: FontRasterizationSettings,
): TextStyle {
  val base = textSpec.textStyle(theme[ThemeKeys.textPrimary])
  val family = fontResources.families[textSpec.fontSpec.family]
  return base.copy(
    fontFamily = family ?: base.fontFamily,
    lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
  )
}
