// Stand-in for andel.lines: visual lines of a text (soft wrap, folds, inlays, interlines) and their heights.
package andel.lines

import andel.intervals.Interval
import andel.intervals.Intervals
import andel.intervals.IntervalsQuery
import andel.text.Text
import andel.text.TextRange
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.Job
import kotlin.coroutines.cancellation.CancellationException

/** A height in lines (1.0 = one line of text). */
@JvmInline
value class LineBasedHeight(private val lines: Double) : Comparable<LineBasedHeight> {
  operator fun plus(other: LineBasedHeight): LineBasedHeight = LineBasedHeight(lines + other.lines)
  operator fun minus(other: LineBasedHeight): LineBasedHeight = LineBasedHeight(lines - other.lines)
  operator fun times(factor: Int): LineBasedHeight = LineBasedHeight(lines * factor)
  operator fun times(factor: Float): LineBasedHeight = LineBasedHeight(lines * factor)
  override operator fun compareTo(other: LineBasedHeight): Int = lines.compareTo(other.lines)

  /** The height as a number of lines: multiply by the line height to get a size. */
  fun toRatio(): Float = lines.toFloat()

  override fun toString(): String = "${lines}L"

  companion object {
    val ZERO: LineBasedHeight = LineBasedHeight(0.0)
    val ONE_LINE: LineBasedHeight = LineBasedHeight(1.0)

    /** The height of [ratio] lines (e.g. a size divided by the line height). */
    fun fromRatio(ratio: Float): LineBasedHeight = LineBasedHeight(ratio.toDouble())
    fun fromRatio(ratio: Double): LineBasedHeight = LineBasedHeight(ratio)
    fun lines(count: Int): LineBasedHeight = LineBasedHeight(count.toDouble())
  }
}

/** Something drawn inside a line at an offset, taking horizontal room. */
interface Inlay

/** A folded (hidden) range of text, drawn as a placeholder. */
interface Fold {
  val placeholder: String get() = "..."
}

/** A block drawn between lines, above or below the line of its offset. */
interface Interline {
  val binding: Binding
  val height: LineBasedHeight get() = LineBasedHeight.ONE_LINE

  enum class Binding { AboveLine, BelowLine }
}

/** Something drawn after the end of a line. */
interface Postline

/** Something drawn in the gutter at a line. */
interface GutterWidget {
  /** Drawn instead of the line number. */
  val replaceLineNumber: Boolean get() = false
  /** Width in dp. */
  val width: Int get() = 16
  /** The widget of the highest layer wins on a line. */
  val layer: Int get() = 0
}

/**
 * A visual line: the text from [from] up to [to] (the start of the next visual line, or the text end for the
 * last one), minus [hiddenRanges] (folds). [lineTop] is its top; its height is [totalHeight], of which
 * [interlineHeightAbove] and [interlineHeightBelow] belong to interlines.
 */
data class Line(
  val from: Long,
  val to: Long,
  val lineIdx: Int,
  val lineTop: LineBasedHeight,
  val interlineHeightAbove: LineBasedHeight,
  val interlineHeightBelow: LineBasedHeight,
  val totalHeight: LineBasedHeight,
  /** Starts a line of the text (false for a soft-wrapped continuation). */
  val startsTextLine: Boolean = true,
  /** Ends at a line break or at the text end (false when soft wrap breaks it). */
  val endsTextLine: Boolean = true,
  val isLastLine: Boolean = false,
  val hiddenRanges: List<Interval<Long, Fold>> = emptyList(),
) {
  /** Offset where the line's own text ends (before its line break, if any). */
  val textEnd: Long get() = if (isLastLine || !endsTextLine) to else to - 1

  val lineBottom: LineBasedHeight get() = lineTop + totalHeight

  operator fun contains(offset: Long): Boolean = offset >= from && (offset < to || (isLastLine && offset == to) || from == to)

  operator fun contains(interval: Interval<*, *>): Boolean = contains(interval.from)
}

class LinesLayout internal constructor(
  val lines: List<Line>,
  /** The layout this one is a part of (see [part]). */
  val whole: LinesLayout? = null,
) {
  init {
    require(lines.isNotEmpty())
  }

  val linesCount: Int get() = lines.size
  val firstLine: Line get() = lines.first()
  val lastLine: Line get() = lines.last()
  val totalHeight: LineBasedHeight get() = lastLine.lineBottom

  /** The visual line holding [offset] (the nearest one when the offset is outside). */
  fun line(offset: Long): Line = lines[indexAtOffset(offset)]

  /** The visual line at [height] from the top (the first or last one when outside). */
  fun line(height: LineBasedHeight): Line {
    var lo = 0
    var hi = lines.size - 1
    while (lo < hi) {
      val mid = (lo + hi + 1) ushr 1
      if (lines[mid].lineTop <= height) lo = mid else hi = mid - 1
    }
    return lines[lo]
  }

  /** Visual lines from the one holding [fromOffset] to the end. */
  fun lines(fromOffset: Long): Sequence<Line> = lines.subList(indexAtOffset(fromOffset), lines.size).asSequence()

  /** Visual lines from the one at [fromHeight] to the end. */
  fun lines(fromHeight: LineBasedHeight): Sequence<Line> = lines.subList(line(fromHeight).lineIdx, lines.size).asSequence()

  private fun indexAtOffset(offset: Long): Int = lastStartingAt(lines.size, offset) { lines[it].from }

  override fun equals(other: Any?): Boolean = other is LinesLayout && other.lines == lines
  override fun hashCode(): Int = lines.hashCode()
}

/** Only the visual lines intersecting [ranges], stacked from the top. */
fun LinesLayout.slice(ranges: List<TextRange>): LinesLayout {
  val picked = lines.filter { line -> ranges.any { r -> r.start <= line.textEnd && line.from <= r.end } }
  if (picked.isEmpty()) return this
  return LinesLayout(restack(picked))
}

/** At most [count] visual lines from the [from]th, stacked from the top: the part laid out of a text too long to lay out whole. */
fun LinesLayout.part(from: Int, count: Int): LinesLayout = LinesLayout(restack(lines.subList(from, minOf(lines.size, from + count))), this)

@JvmName("sliceLongRanges")
fun LinesLayout.slice(ranges: List<LongRange>): LinesLayout = slice(ranges.map { TextRange(it.first, it.last) })

private fun restack(lines: List<Line>): List<Line> {
  var top = LineBasedHeight.ZERO
  return lines.mapIndexed { i, line ->
    line.copy(lineIdx = i, lineTop = top).also { top += line.totalHeight }
  }
}

/** Decides where visual lines break (soft wrap). */
interface SoftWrapBuilder {
  /** Width of the text area, or [Dp.Infinity] when lines never wrap. */
  val width: Dp
  /** Width of one character, in dp. */
  val charWidth: Float
  val tabSize: Int

  /** Whether a layout made for [width] and [charWidth] wraps differently from this one. */
  fun wrappingChanged(width: Dp, charWidth: Float): Boolean

  fun clone(width: Dp, charWidth: Float): SoftWrapBuilder

  /** Room for text on a visual line, in dp; null when lines never wrap. */
  fun maxLineWidth(): Float?
}

/** Wraps lines at a fixed width: [width] of the viewport, [charWidth] per character. */
class FixedWidthSoftWrapBuilder(
  override val width: Dp = Dp.Infinity,
  override val charWidth: Float = 1f,
  override val tabSize: Int = 4,
) : SoftWrapBuilder {
  private fun columns(width: Dp, charWidth: Float): Int? =
    if (!width.value.isFinite() || charWidth <= 0f) null else maxOf(1, (width.value / charWidth).toInt())

  override fun wrappingChanged(width: Dp, charWidth: Float): Boolean =
    columns(width, charWidth) != columns(this.width, this.charWidth) ||
    (columns(width, charWidth) != null && charWidth != this.charWidth)

  override fun clone(width: Dp, charWidth: Float): SoftWrapBuilder = FixedWidthSoftWrapBuilder(width, charWidth, tabSize)

  override fun maxLineWidth(): Float? = columns(width, charWidth)?.let { it * charWidth }

  override fun equals(other: Any?): Boolean =
    other is FixedWidthSoftWrapBuilder && other.width == width && other.charWidth == charWidth && other.tabSize == tabSize
  override fun hashCode(): Int = width.hashCode() * 31 + charWidth.hashCode()
  override fun toString(): String = "FixedWidthSoftWrapBuilder($width, $charWidth)"
}

/** The layout of a text with what it was made from, to remake it after a change. */
class LinesCache internal constructor(
  val text: Text,
  val inlays: IntervalsQuery<Long, Inlay>,
  val interlines: IntervalsQuery<Long, Interline>,
  val inlayMeasurer: ((Inlay) -> Float)?,
  val folds: Intervals<Long, Fold>,
  val foldMeasurer: ((Fold) -> Float)?,
  val softWrapBuilder: SoftWrapBuilder,
  private val layout: LinesLayout,
) {
  fun linesLayout(): LinesLayout = layout

  /** The layout of a new state, keeping the measurers and the soft wrap. */
  fun update(
    text: Text = this.text,
    inlays: IntervalsQuery<Long, Inlay> = this.inlays,
    interlines: IntervalsQuery<Long, Interline> = this.interlines,
    folds: Intervals<Long, Fold> = this.folds,
    softWrapBuilder: SoftWrapBuilder = this.softWrapBuilder,
  ): LinesCache = layoutLines(text, inlays, interlines, inlayMeasurer, folds, foldMeasurer, softWrapBuilder)
}

fun layoutLines(
  text: Text,
  inlays: IntervalsQuery<Long, Inlay>,
  interlines: IntervalsQuery<Long, Interline>,
  inlayMeasurer: ((Inlay) -> Float)? = null,
  folds: Intervals<Long, Fold> = Intervals.droppingCollapsed().empty(),
  foldMeasurer: ((Fold) -> Float)? = null,
  softWrapBuilder: SoftWrapBuilder = FixedWidthSoftWrapBuilder(),
  cancellationToken: Job? = null,
): LinesCache {
  val layout = LinesLayout(layoutRows(text, inlays, interlines, inlayMeasurer, folds, foldMeasurer, softWrapBuilder, cancellationToken))
  return LinesCache(text, inlays, interlines, inlayMeasurer, folds, foldMeasurer, softWrapBuilder, layout)
}

private class Row(val from: Long, val startsTextLine: Boolean, val hidden: List<Interval<Long, Fold>>) {
  var to: Long = from
  var endsTextLine: Boolean = false
  var above: LineBasedHeight = LineBasedHeight.ZERO
  var below: LineBasedHeight = LineBasedHeight.ZERO
}

private fun layoutRows(
  text: Text,
  inlays: IntervalsQuery<Long, Inlay>,
  interlines: IntervalsQuery<Long, Interline>,
  inlayMeasurer: ((Inlay) -> Float)?,
  folds: Intervals<Long, Fold>,
  foldMeasurer: ((Fold) -> Float)?,
  softWrapBuilder: SoftWrapBuilder,
  cancellationToken: Job?,
): List<Line> {
  val view = text.view()
  val string = view.string()
  val length = string.length
  val maxWidth = softWrapBuilder.maxLineWidth()
  val charWidth = softWrapBuilder.charWidth
  val visibleFolds = outermostFolds(folds, length.toLong())
  val inlayWidths = if (maxWidth == null) emptyMap()
  else inlays.asIterable().groupBy({ it.from }, { inlayMeasurer?.invoke(it.data) ?: 0f }).mapValues { it.value.sum() }

  val rows = ArrayList<Row>()
  var pos = 0
  var foldIdx = 0
  var startsTextLine = true
  while (true) {
    if (rows.size % 1024 == 0 && cancellationToken != null && !cancellationToken.isActive) {
      throw CancellationException("layout cancelled")
    }
    val rowStart = pos
    val hidden = ArrayList<Interval<Long, Fold>>()
    var width = 0f
    var lastBreakable = -1
    var lastFoldEnd = -1
    var end = -1 // start of the next row
    var endsLine = false
    var atEnd = false
    var i = pos
    while (true) {
      while (foldIdx < visibleFolds.size && visibleFolds[foldIdx].from < i) foldIdx++
      val fold = visibleFolds.getOrNull(foldIdx)
      if (fold != null && fold.from.toInt() == i) {
        hidden.add(fold)
        width += foldMeasurer?.invoke(fold.data) ?: (fold.data.placeholder.length * charWidth)
        i = fold.to.toInt()
        lastFoldEnd = i
        foldIdx++
        continue
      }
      if (i >= length) { end = length; endsLine = true; atEnd = true; break }
      val c = string[i]
      if (c == '\n') { end = i + 1; endsLine = true; break }
      if (maxWidth != null) {
        width += (inlayWidths[i.toLong()] ?: 0f) + (if (c == '\t') charWidth * softWrapBuilder.tabSize else charWidth)
        if (width > maxWidth && i > rowStart) {
          end = if (lastBreakable > maxOf(rowStart, lastFoldEnd)) lastBreakable else i
          break
        }
        if (c == ' ' || c == '\t') lastBreakable = i + 1
      }
      i++
    }
    val row = Row(rowStart.toLong(), startsTextLine, hidden)
    row.to = end.toLong()
    row.endsTextLine = endsLine
    rows.add(row)
    if (atEnd) break
    pos = end
    startsTextLine = endsLine
  }

  if (rows.isNotEmpty()) {
    for (interval in interlines.asIterable()) {
      val binding = interval.data.binding
      val anchor = if (binding == Interline.Binding.AboveLine) interval.from else interval.to
      if (visibleFolds.any { anchor > it.from && anchor < it.to }) continue
      var idx = rowIndex(rows, anchor)
      if (binding == Interline.Binding.AboveLine) {
        while (idx > 0 && !rows[idx].startsTextLine) idx--
        rows[idx].above += interval.data.height
      }
      else {
        while (idx < rows.size - 1 && !rows[idx].endsTextLine) idx++
        rows[idx].below += interval.data.height
      }
    }
  }

  var top = LineBasedHeight.ZERO
  return rows.mapIndexed { idx, row ->
    val total = row.above + LineBasedHeight.ONE_LINE + row.below
    Line(from = row.from, to = row.to, lineIdx = idx, lineTop = top, interlineHeightAbove = row.above,
         interlineHeightBelow = row.below, totalHeight = total, startsTextLine = row.startsTextLine,
         endsTextLine = row.endsTextLine, isLastLine = idx == rows.size - 1, hiddenRanges = row.hidden).also { top += total }
  }
}

private fun rowIndex(rows: List<Row>, offset: Long): Int = lastStartingAt(rows.size, offset) { rows[it].from }

/** The last of [size] pieces sorted by their start ([from]) that starts at [offset] or before it (0 when none does). */
private inline fun lastStartingAt(size: Int, offset: Long, from: (Int) -> Long): Int {
  var lo = 0
  var hi = size - 1
  while (lo < hi) {
    val mid = (lo + hi + 1) ushr 1
    if (from(mid) <= offset) lo = mid else hi = mid - 1
  }
  return lo
}

/** Non-empty folds inside the text that are not inside another fold, by start. */
private fun outermostFolds(folds: Intervals<Long, Fold>, length: Long): List<Interval<Long, Fold>> {
  val res = ArrayList<Interval<Long, Fold>>()
  for (fold in folds.asIterable()) {
    if (fold.from >= fold.to || fold.from < 0 || fold.to > length) continue
    val last = res.lastOrNull()
    if (last != null && fold.from < last.to) {
      if (fold.to > last.to && fold.from == last.from) res[res.size - 1] = fold
      continue
    }
    res.add(fold)
  }
  return res
}

/**
 * The gutter widgets to draw for the visual line [range]: those starting in it, not hidden by [folds]; a widget
 * starting before the first visible line is drawn on it.
 */
fun IntervalsQuery<Long, GutterWidget>.getGutterWidgets(
  range: TextRange,
  folds: Sequence<Interval<*, Fold>>,
  firstVisibleLine: Line,
): Iterable<Interval<*, GutterWidget>> {
  val foldList = folds.toList()
  return query(range.start, range.end).filter { widget ->
    val startsHere = widget.from >= range.start || range.start == firstVisibleLine.from
    startsHere && foldList.none { fold -> widget.from > fold.from && widget.from < fold.to }
  }.toList()
}

/**
 * The visual column of [offset] on this line: characters count one, a tab moves to the next multiple of [tabSize],
 * a folded range counts as its placeholder.
 */
fun Line.visualColumn(text: Text, offset: Long, tabSize: Int = 4): Int {
  val view = text.view()
  var column = 0
  var i = from
  val target = offset.coerceIn(from, textEnd)
  while (i < target) {
    val fold = hiddenRanges.firstOrNull { it.from == i }
    if (fold != null) {
      column += fold.data.placeholder.length
      i = fold.to
      continue
    }
    column = if (view.charAt(i) == '\t') (column / tabSize + 1) * tabSize else column + 1
    i++
  }
  return column
}
