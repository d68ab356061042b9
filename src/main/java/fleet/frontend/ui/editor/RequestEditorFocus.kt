/*
 * A no-argument callback that requests focus through the stored FocusRequester on each call.
 */
package fleet.frontend.ui.editor

import androidx.compose.ui.focus.FocusRequester

internal class RequestEditorFocus(private val editorFocusRequester: FocusRequester) :
  () -> Unit {
  override
  operator fun invoke() {
    editorFocusRequester.requestFocus()
  }
}
