/*
 * Turns a text input state into a copy whose editor has a newline inserted at all carets.
 */
package fleet.frontend.ui.editor

import andel.editor.mutate
import noria.model.components.TextInputData

internal object ReplaceInputWithNewline : (TextInputData) -> TextInputData {
  override fun invoke(input: TextInputData): TextInputData {
    // copy replaces only the editor field, so the input's other properties carry over unchanged.
    return input.copy(editor = input.editor.mutate(InsertNewlineMutation))
  }
}
