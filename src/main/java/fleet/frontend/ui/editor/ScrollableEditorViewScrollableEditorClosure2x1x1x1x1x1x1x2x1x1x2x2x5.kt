/*
 * Shows the sticky-lines view inside a Column that fills its parent box and draws a background.
 * Inside the column it reads the focus state in its own runtime scope. It then packs that cell, a
 * deferred focus-state reader, the viewport, editor data, model, gutter layout, count limit and
 * extra scroll into StickyLinesParams and passes them to the stickyLinesView callback.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import noria.ClosureContext
import noria.NoriaContext
import noria.ui.components.FocusTargetScope
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.EditorViewport
import noria.ui.components.editor.GutterLayout
import noria.ui.core.focusState

internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1x1x2x2x5(
  private val boxScope: BoxScope,
  private val stickyLinesView: (NoriaContext, StickyLinesParams) -> Unit,
  private val viewportState: MutableState<EditorViewport?>,
  private val editorDataState: State<EditorData>,
  private val editorModel: EditorModel,
  private val gutterLayoutState: MutableState<GutterLayout?>,
  private val maxCount: Int,
  private val extraScroll: Int,
  private val focusTargetScope: FocusTargetScope,
) : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    noria.impl.Runtime.enterScope(context, 522)
    // matchParentSize comes from BoxScope, so the column takes the size of the enclosing box
    // rather than the size of its content.
    context.Column(modifier = with(boxScope) { Modifier.matchParentSize() }, background = true, content = noria.impl.Runtime.closure(
      arrayOf(
        stickyLinesView,
        viewportState,
        editorDataState,
        editorModel,
        gutterLayoutState,
        maxCount,
        extraScroll,
      ),
    ) { columnScope: ColumnScope ->
      val focusStateProvider = noria.impl.Runtime.closure(arrayOf()) { _: ClosureContext -> focusTargetScope.focusState }
      noria.impl.Runtime.enterScope(columnScope as NoriaContext, 521)
      // The focus cell is read between its own enter and exit calls, nested inside the Column's
      // scope.
      val focusTargetCell = focusState(columnScope)
      noria.impl.Runtime.exitScope(columnScope)
      // The nullable viewport and gutter states are passed as non-null State types; because
      // generics are erased, this cast checks only that each one is a State.
      stickyLinesView(columnScope, StickyLinesParams(focusState = focusStateProvider, focusedCell = focusTargetCell, editorViewportCell = viewportState as State<EditorViewport>, parentEditorData = editorDataState, editorModel = editorModel, gutterLayout = gutterLayoutState as State<GutterLayout>, maxCount = maxCount, extraScroll = extraScroll))
    })
    noria.impl.Runtime.exitScope(context)
  }
}
