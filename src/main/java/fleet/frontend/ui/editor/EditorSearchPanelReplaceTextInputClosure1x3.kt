/*
 * Provides a suspending action that edits the replace input's state, adding a newline to its text.
 */
package fleet.frontend.ui.editor

import fleet.frontend.editor.TextSearchSessionEntity

import noria.StateCell
import noria.model.components.TextInputData

internal class EditorSearchPanelReplaceTextInputClosure1x3(
  private val replaceTextInput: StateCell<TextInputData>,
) : suspend (TextSearchSessionEntity) -> Unit {
  override suspend fun invoke(session: TextSearchSessionEntity) {
    // The session argument is ignored. Only replaceTextInput changes, transformed by
    // ReplaceInputWithNewline.
    replaceTextInput.update(ReplaceInputWithNewline)
  }
}
