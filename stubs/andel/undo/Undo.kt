// Stand-in for andel.undo: an immutable undo/redo history of operations with the carets around them.
package andel.undo

import andel.editor.Caret
import andel.operation.Operation
import andel.operation.compose

data class UndoEntry(
  val operation: Operation,
  val caretsBefore: List<Caret>,
  val caretsAfter: List<Caret>,
  /** Entries with the same non-null group key that follow each other (carets not moved between) are undone together. */
  val groupKey: Any? = null,
)

data class UndoHistory(
  val undoStack: List<UndoEntry> = emptyList(),
  val redoStack: List<UndoEntry> = emptyList(),
) {
  fun record(entry: UndoEntry): UndoHistory {
    val last = undoStack.lastOrNull()
    val stack = if (last != null && entry.groupKey != null && last.groupKey == entry.groupKey &&
                    (entry.groupKey != Typing || last.caretsAfter == entry.caretsBefore)) {
      undoStack.dropLast(1) + UndoEntry(last.operation.compose(entry.operation), last.caretsBefore, entry.caretsAfter, entry.groupKey)
    }
    else {
      (undoStack + entry).takeLast(MAX_ENTRIES)
    }
    return UndoHistory(stack, emptyList())
  }

  /** The entry to undo and the history after undoing it. */
  fun undo(): Pair<UndoEntry, UndoHistory>? {
    val entry = undoStack.lastOrNull() ?: return null
    return entry to UndoHistory(undoStack.dropLast(1), redoStack + entry)
  }

  /** The entry to redo and the history after redoing it. */
  fun redo(): Pair<UndoEntry, UndoHistory>? {
    val entry = redoStack.lastOrNull() ?: return null
    return entry to UndoHistory(undoStack + entry.copy(groupKey = null), redoStack.dropLast(1))
  }

  companion object {
    const val MAX_ENTRIES: Int = 1000
    val EMPTY: UndoHistory = UndoHistory()
  }
}

/** Group key of typed characters: they are undone together while the carets only move by typing. */
object Typing

/** Receiver of a block whose edits are recorded as one undo step. */
interface UndoScope {
  val groupKey: Any
}

internal class UndoGroup : UndoScope {
  override val groupKey: Any = Any()
}
