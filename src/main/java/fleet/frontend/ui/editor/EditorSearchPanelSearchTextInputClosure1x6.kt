/*
 * Draws the trailing status area of the search input: a progress spinner while a search is
 * running, followed by tertiary-coloured text computed from the session and the editor.
 */
package fleet.frontend.ui.editor

import noria.composable
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.progressIndicators.ProgressSpinner
import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.FontFeatureTag
import fleet.compose.theme.text.fontFeaturesOf
import fleet.frontend.editor.TextSearchEditor
import fleet.frontend.editor.TextSearchSessionEntity
import noria.NoriaContext
import noria.memo

internal class EditorSearchPanelSearchTextInputClosure1x6(
  private val session: TextSearchSessionEntity,
  private val editor: State<TextSearchEditor>,
  private val isSearchingDelegate: State<Boolean>,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    context.composable {
    with(context) {
      Row(
        horizontalArrangement = SearchPanelArrangement,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // The spinner is shown only while the flag is true and adds nothing to the row otherwise.
        if (isSearchingDelegate.value) {
          ProgressSpinner()
        }

        // The text comes from a memoized closure, and tabular figures give every digit the same
        // width, so the text keeps its size as numbers change.
        UiText(
          text = memo(EditorSearchPanelSearchTextInputClosure1x6x1x1(session, editor)),
          color = getTheme().get(ThemeKeys.textTertiary),
          fontFeatures = fontFeaturesOf(FontFeatureTag.tnum),
        )
      }
    }
    }
  }
}
