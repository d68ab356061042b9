package fleet.frontend.ui.editor

import andel.intervals.Intervals
import andel.intervals.IntervalsQuery
import andel.lines.Fold
import andel.lines.Inlay
import andel.lines.Interline
import andel.lines.LinesCache
import andel.text.Text

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

import fleet.common.document.EditorEntity
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.layout

/**
 * Keeps the lines laid out anew for another width, when the editor still shows what they were laid out from;
 * false when it changed meanwhile (the next layout will do).
 */
internal class EditorEntityViewEditorDataClosure5x1x1(
  private val dbEditor: EditorEntity,
  private val text: Text,
  private val inlays: IntervalsQuery<Long, Inlay>,
  private val interlines: IntervalsQuery<Long, Interline>,
  private val folds: Intervals<Long, Fold>,
  private val newLinesCache: LinesCache,
) : (ChangeScope) -> Boolean {
  override fun invoke(scope: ChangeScope): Boolean = with(scope) {
    if (!dbEditor.exists()) return false
    val layout = dbEditor.layout ?: return false
    // Folds missing from the markup count as the same. Otherwise folds are compared by identity,
    // so an equal but rebuilt fold set counts as changed.
    val sameFolds = (layout.editorMarkup?.folds ?: folds) === folds
    // Lines laid out from older text or folds would not match what the editor shows.
    if (dbEditor.document.text != text || !sameFolds) return false
    layout[EditorLayoutEntity.linesCacheAttr] = newLinesCache
    true
  }
}
