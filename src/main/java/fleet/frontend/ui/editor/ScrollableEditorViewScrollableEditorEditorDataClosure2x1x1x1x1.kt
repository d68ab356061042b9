/*
 * Builds the EditorData that the editor body draws from. It takes the current editor data and
 * returns a copy whose meta map also carries the scroll bar area width, the bottom padding, the
 * viewport state and the horizontal scroll state. Only the padding is read through the ReadScope.
 * The viewport and horizontal scroll states are handed over as state objects, so the editor can
 * read and write them later.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp

import fleet.common.document.EditorEntity

import noria.Cell
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.ui.components.editor.EditorBottomPaddingKey
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorViewport
import noria.ui.components.editor.EditorViewportStateKey
import noria.ui.components.editor.VerticalScrollbarAreaWidthKey
import noria.ui.core.ScrollState

/** The editor data the editor body draws: the room for the scroll bar and under the last line, the viewport's state. */
internal class ScrollableEditorViewScrollableEditorEditorDataClosure2x1x1x1x1(
  private val editorData: State<EditorData>,
  private val verticalScrollbarAreaWidth: Dp,
  private val bottomPadding: Cell<Dp>,
  private val horizontalScrollState: StateCell<ScrollState>,
  private val fileStatusAndProblemsView: ((NoriaContext, ProblemsViewParams) -> Unit)?,
  private val editorEntity: EditorEntity?,
  private val viewportState: MutableState<EditorViewport?>,
) : (ReadScope) -> EditorData {
  override fun invoke(scope: ReadScope): EditorData {
    val data = editorData.value
    // Each assoc adds its key to the meta map, and copy keeps every other property of the data as
    // it was.
    return data.copy(meta = data.meta
      .assoc(VerticalScrollbarAreaWidthKey, verticalScrollbarAreaWidth)
      .assoc(EditorBottomPaddingKey, scope.read(bottomPadding))
      .assoc(EditorViewportStateKey, viewportState)
      .assoc(HorizontalScrollStateKey, horizontalScrollState))
  }
}
