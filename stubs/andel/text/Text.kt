// Stand-in for andel.text: an immutable text (a String inside) with its line starts.
package andel.text

import andel.operation.Op
import andel.operation.Operation

class Text private constructor(
  /** The whole text. */
  val string: String,
) {
  val charCount: Long get() = string.length.toLong()

  internal val lineStarts: IntArray by lazy {
    val starts = ArrayList<Int>()
    starts.add(0)
    for (i in string.indices) if (string[i] == '\n') starts.add(i + 1)
    starts.toIntArray()
  }

  val lineCount: Int get() = lineStarts.size

  fun view(): TextView = TextView(this, string)

  fun edit(operation: Operation): Text = fromString(operation.applyTo(string))

  override fun toString(): String = string
  override fun equals(other: Any?): Boolean = other is Text && other.string == string
  override fun hashCode(): Int = string.hashCode()

  companion object {
    val EMPTY: Text = Text("")
    fun fromString(string: String): Text = if (string.isEmpty()) EMPTY else Text(string)
  }
}

class TextView internal constructor(val text: Text, private val string: String) {
  val charCount: Long get() = string.length.toLong()
  val lineCount: Int get() = text.lineCount

  fun string(from: Int, to: Int): String = string.substring(from, to)
  fun string(from: Long, to: Long): String = string.substring(from.toInt(), to.toInt())
  fun string(): String = string
  fun charAt(offset: Long): Char = string[offset.toInt()]
  fun charAt(offset: Int): Char = string[offset]

  override fun toString(): String = string
}

fun TextView.charSequence(from: Long, to: Long): CharSequence = string(from, to)
fun TextView.charSequence(from: Int, to: Int): CharSequence = string(from, to)
fun TextView.charSequence(): CharSequence = string()

fun TextView.textLines(cached: Boolean = true): TextLines = TextLines(this)
fun TextView.textLine(line: LineNumber): TextLine = textLines().line(line.line)
fun TextView.textLineAtOffset(offset: Int): TextLine = textLines().atCharOffset(offset.toLong())
fun TextView.textLineAtOffset(offset: Long): TextLine = textLines().atCharOffset(offset)

fun TextView.replaceOperation(from: Int, to: Int, replacement: String): Operation =
  replaceOperation(from.toLong(), to.toLong(), replacement)

fun TextView.replaceOperation(from: Long, to: Long, replacement: String): Operation {
  require(from in 0..to && to <= charCount) { "bad range $from..$to in text of $charCount chars" }
  val ops = ArrayList<Op>(4)
  if (from > 0) ops.add(Op.Retain(from))
  if (to > from) ops.add(Op.Delete(string(from, to)))
  if (replacement.isNotEmpty()) ops.add(Op.Insert(replacement))
  if (charCount > to) ops.add(Op.Retain(charCount - to))
  return Operation(ops)
}

@JvmInline
value class LineNumber(val line: Long)

val Long.line: LineNumber get() = LineNumber(this)
val Int.line: LineNumber get() = LineNumber(this.toLong())

data class ColumnPosition(val line: Long, val column: Long)

class TextLines internal constructor(val view: TextView) {
  private val starts: IntArray = view.text.lineStarts

  val lineCount: Int get() = starts.size

  fun lineStart(lineNumber: Long): Long = starts[lineNumber.toInt()].toLong()

  fun lineEnd(lineNumber: Long): Long {
    val next = lineNumber.toInt() + 1
    return if (next < starts.size) starts[next] - 1L else view.charCount
  }

  fun offsetToLineNumber(offset: Long): Long {
    val target = offset.coerceIn(0L, view.charCount).toInt()
    var lo = 0
    var hi = starts.size - 1
    while (lo < hi) {
      val mid = (lo + hi + 1) ushr 1
      if (starts[mid] <= target) lo = mid else hi = mid - 1
    }
    return lo.toLong()
  }

  fun line(lineNumber: Long): TextLine {
    require(lineNumber in 0 until starts.size) { "line $lineNumber out of 0 until ${starts.size}" }
    return TextLine(this, lineNumber)
  }

  fun line(lineNumber: LineNumber): TextLine = line(lineNumber.line)

  fun atCharOffset(charOffset: Long): TextLine = line(offsetToLineNumber(charOffset))

  fun offsetToColumnPosition(offset: Long): ColumnPosition {
    val line = offsetToLineNumber(offset)
    return ColumnPosition(line, offset.coerceIn(0L, view.charCount) - lineStart(line))
  }

  fun columnPositionToOffset(line: Long, column: Long): Long {
    val l = line.coerceIn(0L, lineCount - 1L)
    return (lineStart(l) + column.coerceAtLeast(0L)).coerceAtMost(lineEnd(l))
  }

  fun asSequence(): Sequence<TextLine> = generateSequence(line(0L)) { it.next() }
}

class TextLine internal constructor(val lines: TextLines, val lineNumber: Long) {
  val fromChar: Long get() = lines.lineStart(lineNumber)
  /** End of the line, before its line break. */
  val toChar: Long get() = lines.lineEnd(lineNumber)
  val length: Long get() = toChar - fromChar
  val isLastLine: Boolean get() = lineNumber == lines.lineCount - 1L

  fun isEmpty(): Boolean = toChar == fromChar
  fun next(): TextLine? = if (isLastLine) null else lines.line(lineNumber + 1)
  fun prev(): TextLine? = if (lineNumber == 0L) null else lines.line(lineNumber - 1)
  fun text(): String = lines.view.string(fromChar, toChar)

  override fun equals(other: Any?): Boolean =
    other is TextLine && other.lineNumber == lineNumber && other.lines.view.text == lines.view.text
  override fun hashCode(): Int = lineNumber.hashCode()
  override fun toString(): String = "TextLine($lineNumber, $fromChar..$toChar)"
}

data class TextRange(val start: Long, val end: Long) {
  constructor(start: Int, end: Int) : this(start.toLong(), end.toLong())

  val length: Long get() = end - start
  fun isEmpty(): Boolean = start == end
  operator fun contains(offset: Long): Boolean = offset in start..end
}

fun TextView.string(range: TextRange): String = string(range.start, range.end)

enum class LineEnding(val separator: String) {
  LF("\n"), CRLF("\r\n"), CR("\r");

  companion object {
    /** The first line ending found in [string], or null when it has none. */
    fun detect(string: CharSequence): LineEnding? {
      for (i in string.indices) {
        when (string[i]) {
          '\n' -> return LF
          '\r' -> return if (i + 1 < string.length && string[i + 1] == '\n') CRLF else CR
        }
      }
      return null
    }

    /** [string] with every line ending turned into '\n'. */
    fun normalize(string: String): String = string.replace("\r\n", "\n").replace('\r', '\n')
  }
}
