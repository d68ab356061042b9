// Stand-in for fleet.compose.theme.components' text calls of tree rows: a styled one-line text, trimmed texts.
package fleet.compose.theme.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.compose.theme.text.TextMatching
import fleet.compose.theme.text.TextSpec
import noria.NoriaContext
import noria.composable
import noria.model.ThemeKey

/** [text] in [textStyleKey] (or [style]), in one line as [paragraphStyle] says. */
@Composable
fun UiText(text: AnnotatedString,
           style: ThemeKey<TextSpec> = TextStyleKeys.default,
           textStyleKey: ThemeKey<TextSpec> = style,
           paragraphStyle: NoriaParagraphStyle,
           modifier: Modifier = Modifier) = UiText(text, modifier, textStyleKey)

/** [string] in [baseColor], the chars [matcher] matched standing out; it is drawn in [textStyle]. */
fun buildStringWithMatcher(string: String, matcher: TextMatching.Matcher?, @Suppress("UNUSED_PARAMETER") textStyle: ThemeKey<TextSpec>,
                           baseColor: Color): AnnotatedString = buildStringWithMatcher(string, matcher, baseColor)

/** [text] in [color] and [style], trimmed at [trim] when too long. */
fun NoriaContext.UiText(text: String, color: Color?, style: ThemeKey<TextSpec>, trim: Trim) =
  composable { UiText(AnnotatedString(text), style = style, trim = trim, color = color) }
