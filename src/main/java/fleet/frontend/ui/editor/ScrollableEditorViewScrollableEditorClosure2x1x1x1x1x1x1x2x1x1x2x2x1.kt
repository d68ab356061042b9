/*
 * Sets up vertical scrolling for the editor. invoke opens a runtime scope and calls scrollCore
 * with the vertical scroll state cell and with fade options taken from the editor settings. It
 * hands scrollCore a body closure that receives the top padding, gutter layout, editor data,
 * model, id and input handler, then closes the scope.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import noria.NoriaContext
import noria.StateCell
import noria.model.Propagate
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorID
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.GutterLayout
import noria.ui.components.editor.InputMethodHandler
import noria.ui.core.ScrollDirection
import noria.ui.core.ScrollState
import noria.ui.core.scrollCore

internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1x1x2x2x1(
  private val verticalScrollStateModel: StateCell<ScrollState>,
  private val editorDataState: State<EditorData>,
  private val totalPaddingTop: State<Dp>,
  private val gutterLayoutState: MutableState<GutterLayout?>,
  private val editorModel: EditorModel,
  private val editorId: Int,
  private val overrideInputMethodHandler: InputMethodHandler?,
) : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    noria.impl.Runtime.enterScope(context, 516)
    // The fade options are read from editorDataState when invoke runs, so they match the settings
    // at that pass.
    context.scrollCore(
      direction = ScrollDirection.VERTICAL,
      propagate = Propagate.CONTINUE,
      scrollStateModel = verticalScrollStateModel,
      options = editorDataState.value.settings[EditorFadeOptions],
      body = noria.impl.Runtime.closure(
        arrayOf(
          totalPaddingTop,
          verticalScrollStateModel,
          gutterLayoutState,
          editorDataState,
          editorModel,
          EditorID(editorId),
          overrideInputMethodHandler,
        ),
        ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1x1x2x2x1x1(
          totalPaddingTop,
          verticalScrollStateModel,
          gutterLayoutState,
          editorDataState,
          editorModel,
          editorId,
          overrideInputMethodHandler,
        ),
      ),
    )
    // Closes the scope opened at the start of invoke; it comes after scrollCore so the enter and
    // exit calls stay paired on the same context.
    noria.impl.Runtime.exitScope(context)
  }
}
