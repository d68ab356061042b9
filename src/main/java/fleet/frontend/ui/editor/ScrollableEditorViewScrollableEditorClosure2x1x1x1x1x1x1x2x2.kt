package fleet.frontend.ui.editor

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

/** Keeps the focus state of the editor body, for the gutter's current line. */
internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x2(
  private val editorFocusState: MutableState<FocusState?>,
) : (FocusState) -> Unit {
  override fun invoke(focusState: FocusState) {
    // Stores the latest state on every focus change; readers see only the most recent one.
    editorFocusState.value = focusState
  }
}
