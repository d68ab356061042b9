/*
 * A no-argument callback for the search panel that launches the occurrence selection in the plugin
 * scope. The first flag is true and the second is false, and the editor is read from a State.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import fleet.frontend.editor.TextSearchEditor
import fleet.frontend.editor.TextSearchSessionEntity
import fleet.frontend.editor.selectNextOccurrence
import fleet.kernel.plugins.PluginScope

import kotlinx.coroutines.launch

/** Selects the next occurrence of the search. */
internal class EditorSearchPanelSearchOccurrencesClosure1x1x2(
  private val searchEditor: State<TextSearchEditor>,
  private val pluginScope: PluginScope,
  private val session: TextSearchSessionEntity,
) : () -> Unit {
  /**
   * invoke returns at once, and selectNextOccurrence runs later in the launched coroutine.
   */
  override fun invoke() {
    // The only difference from the previous-occurrence callback is the first flag, true here.
    pluginScope.launch { selectNextOccurrence(session, searchEditor.value, true, false) }
  }
}
