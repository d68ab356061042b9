/*
 * Action presenters for the multiline query field: one binds the wrap-line shortcut to nothing,
 * and the other replaces the selection with a line break.
 */
package fleet.frontend.ui.gotoPanel

import andel.editor.Caret
import andel.editor.Editor
import andel.editor.MultiCaret
import andel.text.Text
import noria.StateCell
import noria.model.ActionBuilder
import noria.model.CommonTrigger
import noria.model.Presenter
import noria.model.components.TextInputData

/** The no-op that overrides line wrapping in a multiline query. */
internal object GotoPanelSearchFieldClosure3x1x1x1 : (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter {
    builder.shortcut(CommonTrigger.WrapLine)
    return builder.callback { }
  }
}

/** Insert Newline: a line break in place of the query's selection. */
internal class GotoPanelSearchFieldClosure3x1x1x2(private val textInputState: StateCell<TextInputData>) : (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter {
    builder.shortcut(CommonTrigger.InsertNewlineCharacter)
    return builder.callback {
      textInputState.update { data ->
        val text = data.content
        val caret = data.editor.multiCaret.primaryCaret
        // Clamping keeps both indices inside the text, and end is never below start, so substring
        // cannot throw even when the caret is stale or reversed.
        val start = caret.selectionStart.toInt().coerceIn(0, text.length)
        val end = caret.selectionEnd.toInt().coerceIn(start, text.length)
        // Example: text "abcd" with selection 1..3 becomes "a\nd", and the caret lands at 2, just
        // after the break; the one-line flag is kept.
        data.copy(editor = Editor(Text.fromString(text.substring(0, start) + "\n" + text.substring(end)),
                                  MultiCaret(Caret((start + 1).toLong())), data.editor.oneLine))
      }
    }
  }
}
