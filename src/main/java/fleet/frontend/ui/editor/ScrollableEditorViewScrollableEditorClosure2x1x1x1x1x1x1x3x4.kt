/*
 * Draws the editor's vertical scrollbar, passing it the shared scroll-state cell and a visibility
 * flag memoized from editorDataState.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import noria.NoriaContext
import noria.StateCell
import noria.memo
import noria.ui.components.editor.EditorData
import noria.ui.core.ScrollState

internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x4(
  private val verticalScrollStateModel: StateCell<ScrollState>,
  private val editorDataState: State<EditorData>
) : (NoriaContext) -> Unit {
  override
  operator fun invoke(context: NoriaContext) {
    val visible = context.memo(
        ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x4x1(editorDataState))
    // verticalScrollbar is called on every invocation; the flag is passed through instead of
    // skipping the call.
    context.verticalScrollbar(verticalScrollStateModel, visible)
  }
}
