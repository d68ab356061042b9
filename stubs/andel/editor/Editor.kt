// Stand-in for andel.editor: editor state (a document's text and carets) and the edits and caret moves on it.
package andel.editor

import andel.lines.LinesLayout
import andel.operation.Operation
import andel.operation.merge
import andel.text.Text
import andel.text.TextRange
import andel.text.replaceOperation
import andel.text.textLines
import andel.undo.UndoEntry
import andel.undo.UndoGroup
import andel.undo.UndoHistory
import andel.undo.UndoScope
import andel.undo.Typing
import andel.lines.Interline as LinesInterline

data class CaretPosition(val offset: Long, val selectionStart: Long = offset, val selectionEnd: Long = offset)

data class Caret(
  val offset: Long,
  val selectionStart: Long = offset,
  val selectionEnd: Long = offset,
  /** Column kept while moving up and down through shorter lines. */
  val visualColumn: Long? = null,
) {
  constructor(position: CaretPosition) : this(position.offset, position.selectionStart, position.selectionEnd)

  val position: CaretPosition get() = CaretPosition(offset, selectionStart, selectionEnd)
  val selection: TextRange get() = TextRange(selectionStart, selectionEnd)

  fun hasSelection(): Boolean = selectionStart != selectionEnd

  /** The caret at [newOffset]; with [select] the selection grows from the old anchor, else it is dropped. */
  fun moveTo(newOffset: Long, select: Boolean = false, visualColumn: Long? = null): Caret =
    if (select) {
      val anchor = when {
        !hasSelection() -> offset
        offset == selectionStart -> selectionEnd
        else -> selectionStart
      }
      Caret(newOffset, minOf(anchor, newOffset), maxOf(anchor, newOffset), visualColumn)
    }
    else Caret(newOffset, newOffset, newOffset, visualColumn)

  fun coerceIn(length: Long): Caret =
    Caret(offset.coerceIn(0, length), selectionStart.coerceIn(0, length), selectionEnd.coerceIn(0, length), visualColumn)
}

data class MultiCaretData(val carets: List<Caret>, val primaryCaretIndex: Int = carets.lastIndex) {
  init {
    require(carets.isNotEmpty()) { "no carets" }
  }

  val primaryCaret: Caret get() = carets[primaryCaretIndex.coerceIn(0, carets.lastIndex)]
}

open class MetaKey<T>(val name: String) {
  override fun toString(): String = name
}

class Meta private constructor(private val map: Map<MetaKey<*>, Any?>) {
  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: MetaKey<T>): T? = map[key] as T?
  fun <T> plus(key: MetaKey<T>, value: T): Meta = Meta(map + (key to value))
  fun minus(key: MetaKey<*>): Meta = Meta(map - key)
  override fun equals(other: Any?): Boolean = other is Meta && other.map == map
  override fun hashCode(): Int = map.hashCode()

  companion object {
    val EMPTY: Meta = Meta(emptyMap())
  }
}

data class MultiCaret(val multiCaretData: MultiCaretData, val meta: Meta = Meta.EMPTY) {
  constructor(carets: List<Caret>, primaryCaretIndex: Int = carets.lastIndex) : this(MultiCaretData(normalize(carets, primaryCaretIndex)))
  constructor(caret: Caret) : this(listOf(caret))

  val carets: List<Caret> get() = multiCaretData.carets
  val primaryCaret: Caret get() = multiCaretData.primaryCaret

  fun withCarets(carets: List<Caret>, primaryCaretIndex: Int = carets.lastIndex): MultiCaret =
    MultiCaret(MultiCaretData(normalize(carets, primaryCaretIndex)), meta)

  fun <T> withMeta(key: MetaKey<T>, value: T): MultiCaret = copy(meta = meta.plus(key, value))

  companion object {
    fun single(offset: Long): MultiCaret = MultiCaret(Caret(offset))
    fun fromPositions(positions: List<CaretPosition>): MultiCaret = MultiCaret(positions.map(::Caret))
  }
}

/** Carets sorted by offset, touching ones merged; the primary one is kept last. */
private fun normalize(carets: List<Caret>, primaryIndex: Int): List<Caret> {
  if (carets.size <= 1) return carets
  val primary = carets[primaryIndex.coerceIn(0, carets.lastIndex)]
  val sorted = carets.sortedBy { minOf(it.selectionStart, it.offset) }
  val merged = ArrayList<Caret>()
  for (c in sorted) {
    val last = merged.lastOrNull()
    if (last != null && (c.offset == last.offset || (last.hasSelection() && c.selectionStart < last.selectionEnd))) {
      merged[merged.size - 1] = if (c == primary) c.copy(selectionStart = minOf(last.selectionStart, c.selectionStart),
                                                          selectionEnd = maxOf(last.selectionEnd, c.selectionEnd))
      else last.copy(selectionEnd = maxOf(last.selectionEnd, c.selectionEnd))
    }
    else merged.add(c)
  }
  val primaryIdx = merged.indexOfFirst { it.offset == primary.offset }.takeIf { it >= 0 } ?: merged.lastIndex
  return merged.filterIndexed { i, _ -> i != primaryIdx } + merged[primaryIdx]
}

interface Document {
  val text: Text
}

interface MutableDocument : Document {
  /** Replaces the text with [operation] applied to it. */
  fun edit(operation: Operation)
}

fun MutableDocument.replace(from: Long, to: Long, replacement: String) {
  edit(text.view().replaceOperation(from, to, replacement))
}

fun MutableDocument.insert(offset: Long, insertion: String) = replace(offset, offset, insertion)
fun MutableDocument.delete(from: Long, to: Long) = replace(from, to, "")

interface Editor {
  val document: Document
  val multiCaret: MultiCaret
  /** A one-line editor (an input field): Enter does not break lines. */
  val oneLine: Boolean get() = false
}

val Editor.text: Text get() = document.text

interface MutableEditor : Editor {
  override val document: MutableDocument
  override var multiCaret: MultiCaret
  /** Where edits are recorded for undo; null when the editor keeps no history. */
  var undoHistory: UndoHistory?
    get() = null
    set(@Suppress("UNUSED_PARAMETER") value) {}
}

class SimpleDocument(override var text: Text) : MutableDocument {
  override fun edit(operation: Operation) {
    text = text.edit(operation)
  }
}

private data class EditorSnapshot(
  override val document: Document,
  override val multiCaret: MultiCaret,
  override val oneLine: Boolean,
) : Editor

private class SnapshotDocument(override val text: Text) : Document {
  override fun equals(other: Any?): Boolean = other is SnapshotDocument && other.text == text
  override fun hashCode(): Int = text.hashCode()
}

fun Editor(text: Text, multiCaret: MultiCaret = MultiCaret.single(0), oneLine: Boolean = false): Editor =
  EditorSnapshot(SnapshotDocument(text), multiCaret, oneLine)

class SimpleMutableEditor(
  text: Text,
  override var multiCaret: MultiCaret,
  override val oneLine: Boolean = false,
  override var undoHistory: UndoHistory? = null,
) : MutableEditor {
  override val document: SimpleDocument = SimpleDocument(text)

  fun snapshot(): Editor = Editor(document.text, multiCaret, oneLine)
}

fun MutableEditor(editor: Editor): SimpleMutableEditor = SimpleMutableEditor(editor.document.text, editor.multiCaret, editor.oneLine)

/** The editor after [f]'s edits. */
fun Editor.mutate(f: (MutableEditor) -> Unit): Editor {
  val mutable = MutableEditor(this)
  f(mutable)
  return mutable.snapshot()
}

fun Text.substring(range: TextRange): String = view().string(range.start, range.end)
fun Text.substring(from: Long, to: Long): String = view().string(from, to)

sealed interface EditorFocusPlace {
  data object EditorText : EditorFocusPlace
  data class Interline(val interline: LinesInterline) : EditorFocusPlace
}

// ---- edits ----

private val undoGroups = ThreadLocal<ArrayDeque<UndoGroup>>()

/** Runs [f]; its edits are undone in one step. */
fun <T> MutableEditor.undoable(f: UndoScope.() -> T): T {
  val stack = undoGroups.get() ?: ArrayDeque<UndoGroup>().also { undoGroups.set(it) }
  val group = UndoGroup()
  stack.addLast(group)
  try {
    return group.f()
  }
  finally {
    stack.removeLast()
  }
}

/**
 * Applies [operation] to the text, moves the carets through it (or sets [caretsAfter]) and records the edit for undo.
 */
fun MutableEditor.edit(operation: Operation, caretsAfter: MultiCaret? = null, groupKey: Any? = null) {
  val before = multiCaret
  if (operation.isIdentity()) {
    if (caretsAfter != null) multiCaret = caretsAfter
    return
  }
  val textBefore = document.text
  document.edit(operation)
  if (document.text === textBefore) return // a read-only document ignores edits
  val length = document.text.charCount
  multiCaret = caretsAfter ?: before.withCarets(before.carets.map { c ->
    Caret(operation.transformOffset(c.offset), operation.transformOffset(c.selectionStart),
          operation.transformOffset(c.selectionEnd)).coerceIn(length)
  }, before.multiCaretData.primaryCaretIndex)
  val history = undoHistory
  if (history != null) {
    undoHistory = history.record(UndoEntry(operation, before.carets, multiCaret.carets, undoGroups.get()?.lastOrNull()?.groupKey ?: groupKey))
  }
}

/**
 * Replaces, at every caret, the range [f] gives with its text; the caret lands after the new text.
 */
fun MutableEditor.replaceAtCarets(groupKey: Any? = null, f: (Caret) -> Pair<TextRange, String>?) {
  val text = document.text
  val carets = multiCaret.carets
  val order = carets.indices.sortedBy { carets[it].offset }
  var operation = Operation.empty()
  val edits = order.map { i -> i to f(carets[i]) }
  var shift = 0L
  val newOffsets = LongArray(carets.size)
  var lastEnd = -1L
  for ((i, e) in edits) {
    if (e == null || e.first.start < lastEnd) {
      newOffsets[i] = carets[i].offset + shift
      continue
    }
    val (range, replacement) = e
    val op = text.view().replaceOperation(range.start, range.end, replacement)
    operation = if (operation.ops.isEmpty()) op else operation.merge(op)
    newOffsets[i] = range.start + shift + replacement.length
    shift += replacement.length - range.length
    lastEnd = range.end
  }
  val newCarets = carets.indices.map { Caret(newOffsets[it]) }
  edit(operation, multiCaret.withCarets(newCarets, multiCaret.multiCaretData.primaryCaretIndex), groupKey)
}

/** Types [text] at every caret, replacing the selections. */
fun MutableEditor.insertAtAllCarets(text: String) {
  val groupKey = if (text.length == 1 && text[0] != '\n') Typing else null
  replaceAtCarets(groupKey) { caret -> caret.selection to text }
}

/** Backspace: deletes the selection, or the character before each caret. */
fun MutableEditor.deleteBackward() {
  replaceAtCarets { caret ->
    when {
      caret.hasSelection() -> caret.selection to ""
      caret.offset > 0 -> TextRange(caret.offset - 1, caret.offset) to ""
      else -> null
    }
  }
}

/** Delete: deletes the selection, or the character after each caret. */
fun MutableEditor.deleteForward() {
  val length = document.text.charCount
  replaceAtCarets { caret ->
    when {
      caret.hasSelection() -> caret.selection to ""
      caret.offset < length -> TextRange(caret.offset, caret.offset + 1) to ""
      else -> null
    }
  }
}

fun MutableEditor.replace(from: Long, to: Long, replacement: String) {
  edit(document.text.view().replaceOperation(from, to, replacement))
}

fun MutableEditor.insert(offset: Long, insertion: String) = replace(offset, offset, insertion)
fun MutableEditor.delete(from: Long, to: Long) = replace(from, to, "")

fun MutableEditor.undo(): Boolean {
  val history = undoHistory ?: return false
  val (entry, newHistory) = history.undo() ?: return false
  document.edit(entry.operation.invert())
  multiCaret = multiCaret.withCarets(entry.caretsBefore.map { it.coerceIn(document.text.charCount) })
  undoHistory = newHistory
  return true
}

fun MutableEditor.redo(): Boolean {
  val history = undoHistory ?: return false
  val (entry, newHistory) = history.redo() ?: return false
  document.edit(entry.operation)
  multiCaret = multiCaret.withCarets(entry.caretsAfter.map { it.coerceIn(document.text.charCount) })
  undoHistory = newHistory
  return true
}

// ---- caret moves ----

fun MutableEditor.moveCarets(f: (Caret) -> Caret) {
  val length = document.text.charCount
  multiCaret = multiCaret.withCarets(multiCaret.carets.map { f(it).coerceIn(length) }, multiCaret.multiCaretData.primaryCaretIndex)
}

/** One caret at [offset] (a click); with [select] the primary caret's selection extends to it (shift-click, drag). */
fun MutableEditor.setCaret(offset: Long, select: Boolean = false) {
  val o = offset.coerceIn(0, document.text.charCount)
  multiCaret = multiCaret.withCarets(listOf(multiCaret.primaryCaret.moveTo(o, select)))
}

fun MutableEditor.setSelection(from: Long, to: Long) {
  val length = document.text.charCount
  val a = from.coerceIn(0, length)
  val b = to.coerceIn(0, length)
  multiCaret = multiCaret.withCarets(listOf(Caret(b, minOf(a, b), maxOf(a, b))))
}

fun MutableEditor.selectAll() = setSelection(0, document.text.charCount)

fun MutableEditor.moveCaretsLeft(select: Boolean = false) = moveCarets { c ->
  if (!select && c.hasSelection()) c.moveTo(c.selectionStart) else c.moveTo(c.offset - 1, select)
}

fun MutableEditor.moveCaretsRight(select: Boolean = false) = moveCarets { c ->
  if (!select && c.hasSelection()) c.moveTo(c.selectionEnd) else c.moveTo(c.offset + 1, select)
}

/** Home: to the line start (the visual line's, when [layout] is given). */
fun MutableEditor.moveCaretsToLineStart(select: Boolean = false, layout: LinesLayout? = null) {
  val lines = document.text.view().textLines()
  moveCarets { c ->
    val start = layout?.line(c.offset)?.from ?: lines.atCharOffset(c.offset).fromChar
    c.moveTo(start, select)
  }
}

/** End: to the line end (the visual line's, when [layout] is given). */
fun MutableEditor.moveCaretsToLineEnd(select: Boolean = false, layout: LinesLayout? = null) {
  val lines = document.text.view().textLines()
  moveCarets { c ->
    val end = layout?.line(c.offset)?.textEnd ?: lines.atCharOffset(c.offset).toChar
    c.moveTo(end, select)
  }
}

fun MutableEditor.moveCaretsToTextStart(select: Boolean = false) = moveCarets { it.moveTo(0, select) }
fun MutableEditor.moveCaretsToTextEnd(select: Boolean = false) {
  val length = document.text.charCount
  moveCarets { it.moveTo(length, select) }
}

/** Up/Down ([lines] < 0: up), by visual lines when [layout] is given, keeping the caret's column. */
fun MutableEditor.moveCaretsVertically(lines: Int, select: Boolean = false, layout: LinesLayout? = null) {
  val textLines = document.text.view().textLines()
  moveCarets { c ->
    if (layout != null) {
      val line = layout.line(c.offset)
      val column = c.visualColumn ?: (c.offset - line.from)
      val targetIdx = (line.lineIdx + lines).coerceIn(0, layout.linesCount - 1)
      val target = layout.lines[targetIdx]
      val offset = when {
        lines < 0 && line.lineIdx == 0 -> 0L
        lines > 0 && line.lineIdx == layout.linesCount - 1 -> document.text.charCount
        else -> (target.from + column).coerceAtMost(target.textEnd)
      }
      c.moveTo(offset, select, column)
    }
    else {
      val pos = textLines.offsetToColumnPosition(c.offset)
      val column = c.visualColumn ?: pos.column
      val targetLine = pos.line + lines
      val offset = when {
        targetLine < 0 -> 0L
        targetLine >= textLines.lineCount -> document.text.charCount
        else -> textLines.columnPositionToOffset(targetLine, column)
      }
      c.moveTo(offset, select, column)
    }
  }
}

/** Moves to the start of the previous word, or the end of the next one ([forward]). */
fun MutableEditor.moveCaretsByWord(forward: Boolean, select: Boolean = false) {
  val s = document.text.view().string()
  moveCarets { c ->
    var o = c.offset.toInt()
    if (forward) {
      while (o < s.length && !s[o].isLetterOrDigit()) o++
      while (o < s.length && s[o].isLetterOrDigit()) o++
    }
    else {
      while (o > 0 && !s[o - 1].isLetterOrDigit()) o--
      while (o > 0 && s[o - 1].isLetterOrDigit()) o--
    }
    c.moveTo(o.toLong(), select)
  }
}
