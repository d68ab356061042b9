/*
 * Formats the caret position for the status bar, or a caret count such as "3 carets" when there
 * are several carets; it returns null if the caret, the text or its line view is missing.
 */
package fleet.frontend.ui.editor

import andel.text.textLines

import androidx.compose.runtime.State

import noria.NoriaContext

internal class EditorStatusBarStatusBarButtonsPosTextClosure1x1(private val statusBarData: State<EditorStatusBarData>) : (NoriaContext) -> String? {
  override fun invoke(context: NoriaContext): String? {
    val statusBarData = statusBarData.value
    val caret = statusBarData.caret ?: return null
    if (caret.multiCaretData.carets.size > 1) {
      return "${caret.multiCaretData.carets.size} carets"
    }
    val text = statusBarData.text ?: return null
    val lines = text.view()?.textLines() ?: return null
    val posText = lines.offsetToColumnPosition(caret.primaryCaret.offset)?.let { columnPosition ->
      "${columnPosition.line + 1}:${columnPosition.column + 1}"
    }
    return posText
  }
}
