/*
 * Decides whether the file-status and problems view appears and, if it does, opens a boundary for
 * it. Two memoized Boolean checks over editorDataState control this, and the document's writable
 * flag decides whether the first check runs at all.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

import fleet.common.document.EditorEntity

import noria.NoriaContext
import noria.memo
import noria.ui.components.editor.EditorData
import noria.ui.core.boundary

internal class EditorBoundaryContent(
  private val fileStatusAndProblemsView: ((NoriaContext, ProblemsViewParams) -> Unit)?,
  private val editorEntity: EditorEntity?,
  private val editorDataState: State<EditorData>,
  private val editorFocusRequester: FocusRequester
) : (NoriaContext) -> Unit {
  override
  operator fun invoke(context: NoriaContext) {
    if (fileStatusAndProblemsView != null) {
      // When a view is supplied, the entity must be non-null, or this throws NullPointerException.
      val entity = editorEntity!!
      // For read-only documents a passing first check is enough; otherwise the second check decides.
      run { 
        if (!entity.document.writable) {
          val showFileIsLocked = context.memo(
              ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x3x2x1(editorDataState))
          if (showFileIsLocked) {
            return@run 
          }
        } 
        val showFileStatus = context.memo(
            ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x3x2x2(editorDataState))
        if (!showFileStatus) {
          // This return leaves invoke itself, not just run, so the boundary below is skipped;
          // return@run above instead falls through to the boundary.
          return 
        }
      }
      context.boundary(
          BoundaryWithModifier(fileStatusAndProblemsView, editorEntity, editorFocusRequester))
    }
  }
}
