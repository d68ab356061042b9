/*
 * Provides a suspending action that takes a search session and runs replace-all on the current
 * search editor within the stored plugin scope.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import fleet.frontend.editor.TextSearchEditor
import fleet.frontend.editor.TextSearchSessionEntity
import fleet.kernel.plugins.PluginScope

internal class EditorSearchPanelReplaceTextInputClosure1x2(
  private val editor: State<TextSearchEditor>,
  private val pluginScope: PluginScope,
) : suspend (TextSearchSessionEntity) -> Unit {
  override suspend fun invoke(session: TextSearchSessionEntity) {
    // editor.value is read on each call, so the editor held by the State at that moment is used,
    // not the one present at construction.
    editor.value.replaceAll(pluginScope, session)
  }
}
