/*
 * Groups the inputs for sticky line rendering: focus accessors, the State holders for the
 * viewport, parent editor data and gutter layout, the editor model, and the integer limits
 * maxCount and extraScroll.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusState
import noria.Cell
import noria.ClosureContext
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.EditorViewport
import noria.ui.components.editor.GutterLayout

data class StickyLinesParams(
  val focusState: ClosureContext.() -> FocusState,
  val focusedCell: Cell<Boolean>,
  val editorViewportCell: State<EditorViewport>,
  val parentEditorData: State<EditorData>,
  val editorModel: EditorModel,
  val gutterLayout: State<GutterLayout>,
  val maxCount: Int,
  val extraScroll: Int,
)
