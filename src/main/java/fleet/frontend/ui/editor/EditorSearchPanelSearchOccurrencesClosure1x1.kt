/*
 * Renders the previous and next result buttons of the search panel. Each button registers a focus
 * requester chosen from focusTargets by offset. Each click is handled by a separate closure built
 * from the same editor State, plugin scope and session.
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

import fleet.compose.theme.components.GhostButton
import fleet.compose.theme.components.modifiers.tooltip
import fleet.frontend.editor.TextSearchEditor
import fleet.frontend.editor.TextSearchSessionEntity
import fleet.frontend.icons.IconKeys
import fleet.kernel.plugins.PluginScope

import noria.model.CommonTrigger

/**
 * offset shifts which requesters the two buttons use, so this row can sit at different positions
 * in the traversal order.
 */
internal class EditorSearchPanelSearchOccurrencesClosure1x1(
  private val focusTargets: List<FocusRequester>,
  private val offset: Int,
  private val searchEditor: State<TextSearchEditor>,
  private val pluginScope: PluginScope,
  private val session: TextSearchSessionEntity,
) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    (row as NoriaContext).composable {
    with(row) {
      // The previous button uses index 1 + offset. With offset 0 that is index 1; with offset 2 it
      // is index 3. focusTargets must therefore hold more than 2 + offset entries.
      GhostButton(
        icon = IconKeys.arrowUp,
        modifier = Modifier
          .tooltip("Previous Result", CommonTrigger.ArrowUp)
          .focusRequester(focusTargets[1 + offset])
          .focusProperties(
            focusTraversalProvider(
              ownRequester = focusTargets[1 + offset],
              focusTargets = focusTargets
            )
          ),
        onClick = EditorSearchPanelSearchOccurrencesClosure1x1x1(searchEditor, pluginScope, session)
      )

      // The next button uses index 2 + offset, one step after the previous button. With offset 0
      // the pair is indices 1 and 2.
      GhostButton(
        icon = IconKeys.arrowDown,
        modifier = Modifier
          .tooltip("Next Result", CommonTrigger.ArrowDown)
          .focusRequester(focusTargets[2 + offset])
          .focusProperties(
            focusTraversalProvider(
              ownRequester = focusTargets[2 + offset],
              focusTargets = focusTargets
            )
          ),
        onClick = EditorSearchPanelSearchOccurrencesClosure1x1x2(searchEditor, pluginScope, session)
      )
    }
    }
  }
}
