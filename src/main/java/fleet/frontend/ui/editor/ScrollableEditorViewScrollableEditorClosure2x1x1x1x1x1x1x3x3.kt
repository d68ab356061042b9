/*
 * Fills an editor column with up to two boundaries: one for the search and run/debug panels, which
 * also gets the shared layout-coordinates state, and one for the editor's status content. The
 * panels' boundary is opened before the status boundary.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.LayoutCoordinates

import fleet.common.document.EditorEntity

import noria.NoriaContext
import noria.ui.components.editor.EditorData
import noria.ui.core.boundary

internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x3(
  private val searchPanelView: ((NoriaContext) -> Unit)?,
  private val runDebugPanelView: ((NoriaContext) -> Unit)?,
  private val searchAndDebugPanelsCoordinates: MutableState<LayoutCoordinates?>,
  private val fileStatusAndProblemsView: ((NoriaContext, ProblemsViewParams) -> Unit)?,
  private val editorEntity: EditorEntity?,
  private val editorDataState: State<EditorData>,
  private val editorFocusRequester: FocusRequester
) : (ColumnScope) -> Unit {
  override
  operator fun invoke(column: ColumnScope) {
    // The column scope must also be a NoriaContext; otherwise this cast throws ClassCastException.
    val context = column as NoriaContext
    // The panel boundary opens when at least one panel view exists; when both are null, no panel
    // boundary is created.
    if (searchPanelView != null || runDebugPanelView != null) {
      context.boundary(
          ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x3x1(searchAndDebugPanelsCoordinates, searchPanelView,
              runDebugPanelView))
    }

    // This boundary is always opened; EditorBoundaryContent decides whether anything inside it
    // renders.
    context.boundary(
        EditorBoundaryContent(fileStatusAndProblemsView, editorEntity, editorDataState,
            editorFocusRequester))
  }
}
