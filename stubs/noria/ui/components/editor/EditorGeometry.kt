// Stand-in for noria.ui.components.editor's geometry: the editor font's metrics, the height of the text, the lines
// in view, the part of a long text laid out, the gutter's columns, and the markup that covers whole lines.
package noria.ui.components.editor

import andel.intervals.Interval
import andel.intervals.IntervalsQuery
import andel.lines.Fold
import andel.lines.Interline
import andel.lines.Line
import andel.lines.LineBasedHeight
import andel.lines.LinesLayout
import andel.lines.part
import andel.text.Text
import andel.text.TextRange
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isUnspecified
import fleet.compose.theme.components.textStyle
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.TextAttributes
import fleet.compose.theme.text.TextSpec
import fleet.compose.theme.theme
import fleet.util.openmap.Key
import noria.NoriaContext
import noria.composable
import noria.remember
import noria.ui.core.LocalScrollCores
import noria.ui.core.ScrollDirection
import noria.ui.core.ScrollState
import noria.model.Theme
import noria.model.components.editor.MarkupData
import androidx.compose.ui.graphics.Color
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * The metrics of the editor's monospaced font: the height of a line, the room above the glyphs in it, the width
 * of one character (dp) and the baseline from the line's top.
 */
data class MonospacedFontMetrics(
  val effectiveLineHeight: Dp,
  val topHalfLeading: Dp,
  val charWidth: Float,
  val baseline: Dp,
  val fontSize: TextUnit,
)

/** The text spec the editor's text is drawn in. */
fun NoriaContext.editorTextSpec(): TextSpec = theme[TextStyleKeys.code]

/** The Compose text style of the editor's text: a line of it is as high as an editor line, the glyphs centred in it. */
fun editorTextStyle(spec: TextSpec, color: Color = Color.Unspecified): TextStyle =
  spec.textStyle(color).copy(lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None))

private fun naturalTextStyle(spec: TextSpec): TextStyle = spec.textStyle(Color.Unspecified).copy(lineHeight = TextUnit.Unspecified)

private val metricsCache = ConcurrentHashMap<Triple<TextSpec, Float, Boolean>, MonospacedFontMetrics>()

/** The metrics of [spec] in [density]; with [gridAligned] every size is a whole number of pixels. */
fun monospacedFontMetrics(spec: TextSpec, density: Density, fontFamilyResolver: FontFamily.Resolver, gridAligned: Boolean): MonospacedFontMetrics =
  metricsCache.getOrPut(Triple(spec.copy(tabWidth = 4), density.density, gridAligned)) {
    val measurer = TextMeasurer(fontFamilyResolver, density, LayoutDirection.Ltr, 0)
    val style = naturalTextStyle(spec)
    val sample = measurer.measure("M".repeat(100), style)
    with(density) {
      val naturalHeight = sample.size.height.toFloat()
      // the advance of a character as the text is drawn (glyphs are not moved onto a pixel grid)
      val charWidthPx = (sample.getLineRight(0) - sample.getLineLeft(0)) / 100f
      val fontSizePx = if (style.fontSize.isUnspecified) 13.dp.toPx() else style.fontSize.toPx()
      val wanted = maxOf(naturalHeight, fontSizePx * spec.lineHeight)
      val lineHeightPx = if (gridAligned) ceil(wanted) else wanted
      val leadingPx = ((lineHeightPx - naturalHeight) / 2f).let { if (gridAligned) it.roundToInt().toFloat() else it }
      MonospacedFontMetrics(
        effectiveLineHeight = lineHeightPx.toDp(),
        topHalfLeading = leadingPx.toDp(),
        charWidth = charWidthPx.toDp().value,
        baseline = (leadingPx + sample.firstBaseline).toDp(),
        fontSize = style.fontSize,
      )
    }
  }

fun NoriaContext.gridAlignedMonospacedEditorFontMetrics(): MonospacedFontMetrics =
  monospacedFontMetrics(editorTextSpec(), getCurrent(LocalDensity), getCurrent(LocalFontFamilyResolver), gridAligned = true)

fun NoriaContext.paragraphMonospacedEditorFontMetrics(): MonospacedFontMetrics =
  monospacedFontMetrics(editorTextSpec(), getCurrent(LocalDensity), getCurrent(LocalFontFamilyResolver), gridAligned = false)

/** The height of the whole text laid out in [linesLayout], lines of [lineHeight]. */
fun editorHeight(linesLayout: LinesLayout, text: Text, lineHeight: Dp): Dp =
  lineHeight * linesLayout.totalHeight.toRatio()

/** The visual lines that show between [top] and [bottom] (from the top of the text), lines of [lineHeight]. */
fun visibleLines(linesLayout: LinesLayout, top: Dp, bottom: Dp, lineHeight: Dp): Sequence<Line> {
  if (lineHeight <= 0.dp) return emptySequence()
  val from = LineBasedHeight.fromRatio(maxOf(0f, top / lineHeight))
  val to = LineBasedHeight.fromRatio(maxOf(0f, bottom / lineHeight))
  return linesLayout.lines(from).takeWhile { it.lineTop < to || it.lineTop == from }
}

/** The most visual lines laid out at once: Compose lays out nothing taller than 16,777,215 px. */
private const val laidOutLines = 200_000

/**
 * [editorData] as the editor and its gutter in the vertical scroll core around lay it out. A text of more than
 * [laidOutLines] visual lines has that many of them laid out, a [LinesLayout.part] from the line at
 * [ScrollState.before] on; the scroll state keeps the px of the text above and below the part. The part moves, and
 * the scroll with it so that the text stays in place, when the area comes within a quarter of the part's ends; it
 * moves to the caret when the caret moves out of it, and to where a scroll bar asks.
 */
fun NoriaContext.laidOutPart(editorData: State<EditorData>): State<EditorData> {
  val scroll = getCurrent(LocalScrollCores)[ScrollDirection.VERTICAL] ?: return editorData
  val metrics = monospacedFontMetrics(editorTextSpec(), getCurrent(LocalDensity), getCurrent(LocalFontFamilyResolver),
                                      editorData.value.meta.contains(AlignSymbolsByGrid))
  val lineHeight = with(getCurrent(LocalDensity)) { metrics.effectiveLineHeight.toPx() }.toDouble()
  val laidOut = remember(editorData, scroll, lineHeight) {
    var cached: Pair<Int, LinesLayout>? = null
    derivedStateOf {
      val data = editorData.value
      val whole = data.linesLayout
      if (whole.linesCount <= laidOutLines) return@derivedStateOf data
      val from = whole.line(LineBasedHeight.fromRatio((scroll.before + 0.5) / lineHeight)).lineIdx
      val kept = cached?.takeIf { it.first == from && it.second.whole === whole }
      data.copy(linesLayout = (kept ?: (from to whole.part(from, laidOutLines)).also { cached = it }).second)
    }
  }
  composable {
    LaunchedEffect(laidOut) {
      var caret = -1L
      // the part moves with the scroll only between scrolls: a bring-into-view on the way holds a place in the part
      snapshotFlow { Triple(editorData.value, scroll.wanted, scroll.state.value.takeUnless { scroll.state.isScrollInProgress }) }
        .collect { (data, wanted, settled) ->
          val whole = data.linesLayout
          val part = laidOut.value.linesLayout
          val partHeight = part.totalHeight.toRatio() * lineHeight
          val moved = data.mainCaret.primaryCaret.offset.takeIf { it != caret }?.also { caret = it }
          val target = when {
            part === whole -> null.also { scroll.before = 0.0 }
            wanted != null -> wanted
            moved != null && (moved < part.firstLine.from || moved > part.lastLine.to) ->
              whole.line(moved).lineTop.toRatio() * lineHeight - scroll.state.viewportSize / 2
            settled == null -> null
            settled < partHeight / 4 && scroll.before > 0 || settled > partHeight * 3 / 4 && part.lastLine.to < whole.lastLine.to ->
              scroll.before + settled
            else -> null
          }
          scroll.wanted = null
          if (target != null) {
            val at = whole.line(LineBasedHeight.fromRatio(target / lineHeight)).lineIdx
            val before = whole.lines[(at - laidOutLines / 2).coerceIn(0, whole.linesCount - laidOutLines)].lineTop.toRatio() * lineHeight
            scroll.state.dispatchRawDelta((target - before - scroll.state.value).toFloat())
            scroll.before = before
          }
          scroll.after = (whole.totalHeight.toRatio() * lineHeight - scroll.before - laidOut.value.linesLayout.totalHeight.toRatio() * lineHeight).coerceAtLeast(0.0)
        }
    }
  }
  return laidOut
}

/** The interlines of [interlines] drawn above [line]: those bound above a line start in it and not folded away. */
fun getInterlinesAboveLine(
  interlines: Sequence<Interval<Long, Interline>>,
  folds: Sequence<Interval<*, Fold>>,
  line: Line,
  isLastLine: Boolean,
): Sequence<Pair<Any, Interline>> {
  val foldList = folds.toList()
  return interlines
    .filter { it.data.binding == Interline.Binding.AboveLine }
    .filter { it.from >= line.from && (it.from < line.to || isLastLine || line.from == line.to) }
    .filter { i -> foldList.none { f -> i.from > f.from && i.from < f.to } }
    .map { (it.id as Any) to it.data }
}

/** Room left between the line numbers and the text. */
val gutterPadding: Dp = 8.dp

/** Which side of the text the gutter is on. */
enum class GutterSide { Left, Right }

/**
 * The columns of the gutter, from the text outwards on the right side and from the edge inwards on the left:
 * extension, line status, line numbers, widgets, foldings.
 */
data class GutterLayout(
  val side: GutterSide,
  val extensionWidth: Dp,
  val statusWidth: Dp,
  val lineNumberColumnWidth: Dp,
  val widgetColumnWidth: Dp,
  val foldingWidth: Dp,
) {
  val width: Dp get() = extensionWidth + statusWidth + lineNumberColumnWidth + widgetColumnWidth + foldingWidth + gutterPadding

  /** Where the line-number column starts, from the gutter's left edge. */
  val lineNumberColumnLeftOffset: Dp
    get() = when (side) {
      GutterSide.Left -> extensionWidth + statusWidth
      GutterSide.Right -> gutterPadding + foldingWidth + widgetColumnWidth
    }

  companion object : Key<GutterLayout, EditorData>("GutterLayout")
}

/** Markup covering [textRange], whole lines, drawn with [textAttributes] in the gutter too. */
data class FullLineAttribute(val textAttributes: TextAttributes, val textRange: TextRange)

/** The markup of the highest layer that covers [line] from its start to its end and has a background or a border. */
fun IntervalsQuery<Long, MarkupData>.queryFullLineAttribute(line: Line, theme: Theme): FullLineAttribute? =
  query(line.from, line.textEnd)
    .filter { it.from <= line.from && it.to >= line.textEnd }
    .map { it to theme[it.data.attributesKey()] }
    .filter { (_, attrs) -> attrs.backgroundColor != null || attrs.decoration?.borderColor != null }
    .maxByOrNull { (_, attrs) -> attrs.layer }
    ?.let { (interval, attrs) -> FullLineAttribute(attrs, TextRange(interval.from, interval.to)) }
