/*
 * Returns the focus state currently held in the shared delegate, or null if none is set; the
 * passed context is ignored.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import noria.ClosureContext

internal class ScrollableEditorViewEditorWithGutterViewClosure4x1x1x1(val editorFocusStateDelegate: MutableState<FocusState?>) : (ClosureContext) -> FocusState? {
  override fun invoke(gutterContext: ClosureContext): FocusState? = editorFocusStateDelegate.value
}
