// Stand-in for fleet.compose.theme.components' matched text and the text pieces of list and tree cells: strings whose
// matched ranges stand out, single-line texts trimmed at an end or in the middle or aligned as a paragraph style
// says, icons in a cell's palette, popup separators, links and inline progress.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package fleet.compose.theme.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.FontFeatureTag
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.compose.theme.text.TextMatching
import fleet.compose.theme.text.TextSpec
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.composable
import noria.model.ThemeKey

/** Where a text too long for its room loses its chars. */
enum class Trim { End, Middle, Start }

private val matchStyle get() = SpanStyle(color = ThemeKeys.textMatch.default, fontWeight = FontWeight.Bold)

/** [text] in [color], the [ranges] standing out. */
private fun highlighted(text: String, ranges: List<TextMatching.Range>?, color: Color, style: SpanStyle = matchStyle): AnnotatedString =
  buildAnnotatedString {
    append(text)
    addStyle(SpanStyle(color = color), 0, text.length)
    ranges.orEmpty().forEach { r ->
      val start = r.start.coerceIn(0, text.length)
      val end = r.end.coerceIn(start, text.length)
      if (end > start) addStyle(style, start, end)
    }
  }

/** [string] in [color], the chars that [matcher] matched standing out. */
fun buildStringWithMatcher(string: String, matcher: TextMatching.Matcher?, color: Color): AnnotatedString =
  highlighted(string, matcher?.match(string), color)

/** [text] in [title] colour, the chars that [matcher] matched standing out. */
@JvmName("buildStringWithMatcherTitled")
fun buildStringWithMatcher(text: String, title: Color, matcher: TextMatching.Matcher?): AnnotatedString =
  highlighted(text, matcher?.match(text), title)

/** This string in [color], the chars that [matcher] matched standing out. */
@JvmName("buildThisStringWithMatcher")
fun String.buildStringWithMatcher(matcher: TextMatching.Matcher?, color: Color): AnnotatedString =
  highlighted(this, matcher?.match(this), color)

/** [text] in [textColor], the ranges of [highlight] standing out. */
fun buildStringWithMatchingFragments(context: NoriaContext, text: String, highlight: List<TextMatching.Range>, textColor: Color): AnnotatedString =
  highlighted(text, highlight, textColor, SpanStyle(color = context.getCurrent(LocalTheme)[ThemeKeys.textMatch], fontWeight = FontWeight.Bold))

/** [text] trimmed when too long: at its end, start or middle. */
private fun trimmed(text: AnnotatedString, trim: Trim, maxChars: Int): AnnotatedString {
  if (text.length <= maxChars || maxChars < 2) return text
  val ellipsis = AnnotatedString("\u2026")
  return when (trim) {
    Trim.End -> text.subSequence(0, maxChars - 1) + ellipsis
    Trim.Start -> ellipsis + text.subSequence(text.length - maxChars + 1, text.length)
    Trim.Middle -> {
      val head = (maxChars - 1) / 2
      val tail = maxChars - 1 - head
      text.subSequence(0, head) + ellipsis + text.subSequence(text.length - tail, text.length)
    }
  }
}

@Composable
private fun TrimmedText(text: AnnotatedString, color: Color?, modifier: Modifier, style: ThemeKey<TextSpec>, trim: Trim,
                        fontFeatures: Map<FontFeatureTag, Int> = emptyMap()) {
  val theme = theme
  val spec = theme[style].let { it.copy(fontFeatures = it.fontFeatures + fontFeatures) }
  val textStyle = spec.textStyle(color ?: theme[ThemeKeys.textPrimary])
  if (trim == Trim.End) {
    BasicText(text, modifier, style = textStyle, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
  }
  else {
    androidx.compose.foundation.layout.BoxWithConstraints(modifier) {
      val charWidth = spec.fontSpec.size.value * 0.6f
      val maxChars = if (constraints.hasBoundedWidth) (maxWidth.value / charWidth).toInt() else Int.MAX_VALUE
      BasicText(trimmed(text, trim, maxChars), style = textStyle, maxLines = 1, overflow = TextOverflow.Clip, softWrap = false)
    }
  }
}

/** One line of [text] in [style], trimmed at [trim] (or [trimming]) when too long. */
@Composable
fun UiText(
  text: AnnotatedString,
  modifier: Modifier = Modifier,
  style: ThemeKey<TextSpec> = TextStyleKeys.default,
  trim: Trim? = null,
  trimming: Trim? = null,
  color: Color? = null,
) = TrimmedText(text, color, modifier, style, trim ?: trimming ?: Trim.End)

/** One line of [content] in [textStyle], trimmed at [trim] when too long; for lowered code with a context at hand. */
fun UiText(
  context: NoriaContext,
  content: AnnotatedString,
  textStyle: ThemeKey<TextSpec> = TextStyleKeys.default,
  trim: Trim = Trim.End,
  modifier: Modifier = Modifier,
) = context.composable { TrimmedText(content, null, modifier, textStyle, trim) }

/** [text] in [color] in this row. */
@kotlin.internal.LowPriorityInOverloadResolution
@Composable
fun RowScope.UiText(text: String, color: Color? = null, modifier: Modifier = Modifier) =
  TrimmedText(AnnotatedString(text), color, modifier, TextStyleKeys.default, Trim.End)

/** [text] in [color], with [featureSettings], for lowered code that has a context. */
@kotlin.internal.LowPriorityInOverloadResolution
fun NoriaContext.UiText(
  text: String,
  color: Color?,
  modifier: Modifier = Modifier,
  style: ThemeKey<TextSpec> = TextStyleKeys.default,
  featureSettings: Map<FontFeatureTag, Int> = emptyMap(),
) = composable { TrimmedText(AnnotatedString(text), color, modifier, style, Trim.End, featureSettings) }

/** [text] in a cell's text colour, the chars [start] until [end] (a search match) marked. */
fun NoriaContext.cellTextWithHighlighter(text: String, start: Int, end: Int, colors: ItemCellColors) {
  val theme = getCurrent(LocalTheme)
  val string = highlighted(text, listOf(TextMatching.Range(start, end)), colors.text,
                           SpanStyle(background = theme[ThemeKeys.searchMatchBackground], color = colors.text))
  composable { TrimmedText(string, colors.text, Modifier, TextStyleKeys.default, Trim.End) }
}

/** The icon of [key] in the "icon" colour of [palette]. */
@Composable
fun Icon(key: ThemeKey<String>, modifier: Modifier = Modifier, palette: Map<String, Color>) =
  Icon(key, defaultIconSize, modifier, tint = palette["icon"] ?: Color.Unspecified)

/** A thin line across a popup, between groups of its items. */
@Composable
fun HorizontalPopupSeparator(modifier: Modifier = Modifier) {
  val theme = theme
  Box(modifier.fillMaxWidth().padding(vertical = 4.dp).height(1.dp).background(theme[ThemeKeys.SeparatorDefault]))
}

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
