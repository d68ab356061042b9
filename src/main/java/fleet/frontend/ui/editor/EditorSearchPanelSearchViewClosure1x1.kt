/*
 * Builds the search row from left to right, so the call order below is the visual order. Only the
 * input gets a fixed focus slot here, slot 0; the other parts receive the whole focusTargets list
 * and choose their own slots.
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
import fleet.frontend.editor.TextSearchEditor
import fleet.frontend.editor.TextSearchSessionEntity

/**
 * Renders the search row: input, occurrences, options and close button.
 */
internal class EditorSearchPanelSearchViewClosure1x1(
  private val session: TextSearchSessionEntity,
  private val editor: State<TextSearchEditor>,
  private val focusTargets: List<FocusRequester>,
) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    (row as NoriaContext).composable {
    with(row) {
      // A weight with fill set to false lets the input take up to its share of the width without
      // being forced to fill it, leaving room for the controls after it.
      SearchTextInput(
        session = session,
        editor = editor,
        modifier = Modifier.weight(1f, fill = false).focusRequester(focusTargets[0])
          .focusProperties(focusTraversalProvider(focusTargets[0], focusTargets)),
      )

      SearchOccurrences(session, editor, focusTargets)

      VerticalSeparator()

      SearchOptions(session, focusTargets)

      VerticalSeparator()

      SearchCloseButton(session, focusTargets)
    }
    }
  }
}
