/*
 * Renders the editor with its gutter between a top padding taken from a state and a fixed bottom
 * padding of two dp. The content sits inside a scroll anchor preserver bound to the vertical
 * scroll state model. The gutter layout returned by editorWithGutterView is written into a shared
 * mutable state, so holders of that state can read it after rendering.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import noria.NoriaContext
import noria.StateCell
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorID
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.GutterLayout
import noria.ui.components.editor.InputMethodHandler
import noria.ui.core.ScrollState
import noria.ui.core.boundary
import noria.ui.core.scrollAnchorPreserver
import noria.ui.withModifier

internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1x1x2x2x1x1(private val totalPaddingTop: State<Dp>, private val verticalScrollStateModel: StateCell<ScrollState>, private val gutterLayoutState: MutableState<GutterLayout?>, private val editorDataState: State<EditorData>, private val editorModel: EditorModel, private val editorId: EditorID, private val overrideInputMethodHandler: InputMethodHandler?) : Function1<NoriaContext, Unit> {
  override fun invoke(it: NoriaContext) {
    // The top padding is read from its state at each invocation, so a changed value takes effect
    // on the next run.
    it.withModifier(Modifier.padding(top = totalPaddingTop.value, bottom = 2.dp)) {
      scrollAnchorPreserver(verticalScrollStateModel) {
        boundary {
          // The returned layout replaces whatever gutterLayoutState held before, including its
          // initial null.
          gutterLayoutState.value = editorWithGutterView(editorDataState, editorModel, editorId, overrideInputMethodHandler)
        }
      }
    }
  }
}
