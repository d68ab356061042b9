/*
 * Builds the editor-with-gutter content inside an overlay host keyed by the interline host key. A
 * horizontal scroll state is derived from the editor data state and passed to the inner closure.
 * The inner closure also gets every captured editor, gutter and focus value, and renders in the
 * overlay host's context.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState

import fleet.compose.theme.overlay.OverlayHost

import noria.NoriaContext
import noria.memo
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorID
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.GutterLayout
import noria.ui.components.editor.GutterSide
import noria.ui.components.editor.InputMethodHandler
import noria.ui.components.editor.InterlineHostKey

internal class ScrollableEditorViewEditorWithGutterViewClosure4(private val editorData: State<EditorData>, private val interlineHostKey: InterlineHostKey, private val gutterLayout: GutterLayout, private val extender: GutterExtender?, private val editorModel: EditorModel, private val editorFocusRequester: FocusRequester, private val editorId: EditorID, private val overrideInputMethodHandler: InputMethodHandler?, private val gutterSide: GutterSide, private val editorFocusState: MutableState<FocusState?>) : Function1<NoriaContext, Unit> {
  override fun invoke(it: NoriaContext) {
    // Wrapping the creation in memo keeps the same scroll state across runs of this closure
    // instead of rebuilding it on every call.
    val horizontalScrollState = it.memo { ScrollableEditorViewEditorWithGutterViewHorizontalScrollStateClosure4x1(editorData).invoke(this) }
    it.OverlayHost(interlineHostKey) {
      // The interline host key that keys the overlay host is also handed to the inner content.
      ScrollableEditorViewEditorWithGutterViewClosure4x1(editorData, gutterLayout, extender, horizontalScrollState, interlineHostKey, editorModel, editorFocusRequester, editorId, overrideInputMethodHandler, gutterSide, editorFocusState).invoke(this)
    }
  }
}
