/*
 * Builds the replace row: the replace text field, then the replace-once and replace-all controls.
 * All three share the same session, editor State and focusTargets list.
 */
package fleet.frontend.ui.editor

import noria.composable
import noria.NoriaContext
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester

import fleet.compose.foundation.autoFocus
import fleet.frontend.editor.TextSearchEditor
import fleet.frontend.editor.TextSearchSessionEntity

internal class EditorSearchPanelReplaceViewClosure1x1(
  private val session: TextSearchSessionEntity,
  private val editor: State<TextSearchEditor>,
  private val focusTargets: List<FocusRequester>,
) : (RowScope) -> Unit {
  /**
   * As with the other row blocks, row must also be a NoriaContext or the cast throws.
   */
  override fun invoke(row: RowScope) {
    (row as NoriaContext).composable {
    with(row) {
      // focusTargets[1] requires the list to hold at least two requesters. weight(1f, fill =
      // false) lets the field take spare width without being forced to fill it. autoFocus applies
      // to this field only.
      ReplaceTextInput(
        session,
        editor,
        modifier = Modifier
          .weight(1f, fill = false)
          .focusRequester(focusTargets[1])
          .focusProperties(focusTraversalProvider(focusTargets[1], focusTargets))
          .autoFocus(),
      )

      // Both buttons get the full focusTargets list, so they take part in the same traversal as
      // the text field.
      ReplaceOnce(
        session = session,
        editor = editor,
        focusTargets = focusTargets
      )

      ReplaceAll(
        session = session,
        editor = editor,
        focusTargets = focusTargets,
      )
    }
    }
  }
}
