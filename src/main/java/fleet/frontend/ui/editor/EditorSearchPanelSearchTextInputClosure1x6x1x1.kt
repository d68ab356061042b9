/*
 * Gives the search panel's occurrence label as a function of the Noria context. It is built from
 * the session and the value the editor State holds at each call.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import fleet.frontend.editor.TextSearchEditor
import fleet.frontend.editor.TextSearchSessionEntity

import noria.NoriaContext

/** Where the search stands: "i/total", "0 results" or the total. */
internal class EditorSearchPanelSearchTextInputClosure1x6x1x1(
  private val session: TextSearchSessionEntity,
  private val editor: State<TextSearchEditor>,
) : (NoriaContext) -> String {
  /**
   * The context argument is ignored. editor.value is read on each call, so the text follows the
   * current editor.
   */
  override fun invoke(context: NoriaContext): String = currentOccurrenceText(session, editor.value)
}
