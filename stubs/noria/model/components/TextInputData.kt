// Stand-in for noria.model.components' text input data: the state of a text input, an editor over its text.
package noria.model.components

import andel.editor.Editor
import noria.ui.components.TextInputMode

/** What a text input holds: the editor state of its text and carets, and how many lines it takes. */
data class TextInputData(val editor: Editor, val mode: TextInputMode = TextInputMode.SingleLine) {
  val content: String get() = editor.document.text.toString()
}
