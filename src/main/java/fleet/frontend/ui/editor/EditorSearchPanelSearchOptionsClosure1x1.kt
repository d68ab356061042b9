/*
 * Lays out the three option toggles, each showing its flag from the session query and bound to its
 * own change closure and focus slot. Focus slots are picked by index from the shared focusTargets
 * list and shift by one while replace mode is active.
 */
package fleet.frontend.ui.editor

import noria.composable
import noria.NoriaContext
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import com.jetbrains.rhizomedb.takeIfExists
import fleet.frontend.editor.TextSearchSessionEntity
import fleet.frontend.icons.IconKeys

/**
 * Renders the row of search options (Match Case, Words, Regex).
 */
internal class EditorSearchPanelSearchOptionsClosure1x1(
  private val session: TextSearchSessionEntity,
  private val focusTargets: List<FocusRequester>,
) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    (row as NoriaContext).composable {
    val entity = session.takeIfExists()
    // A missing session counts as find mode, so the offset is 0; in replace mode it is 1, e.g.
    // Match Case then uses slot 4 instead of 3.
    val offset = entity?.let { if (it.isReplaceActive()) 1 else 0 } ?: 0

    with(row) {
      SearchOptionButton(
        session,
        IconKeys.matchCase,
        session.query.caseSensitive,
        "Match Case",
        Modifier
          .focusRequester(focusTargets[3 + offset])
          .focusProperties(focusTraversalProvider(focusTargets[3 + offset], focusTargets)),
        EditorSearchPanelSearchOptionsClosure1x1x1(session),
      )

      SearchOptionButton(
        session,
        IconKeys.words,
        session.query.words,
        "Words",
        Modifier
          .focusRequester(focusTargets[4 + offset])
          .focusProperties(focusTraversalProvider(focusTargets[4 + offset], focusTargets)),
        EditorSearchPanelSearchOptionsClosure1x1x2(session),
      )

      // Regex takes the highest slot, 5 + offset, so focusTargets needs at least seven entries in
      // replace mode.
      SearchOptionButton(
        session,
        IconKeys.regex,
        session.query.regex,
        "Regex",
        Modifier
          .focusRequester(focusTargets[5 + offset])
          .focusProperties(focusTraversalProvider(focusTargets[5 + offset], focusTargets)),
        EditorSearchPanelSearchOptionsClosure1x1x3(session),
      )
    }
    }
  }
}
