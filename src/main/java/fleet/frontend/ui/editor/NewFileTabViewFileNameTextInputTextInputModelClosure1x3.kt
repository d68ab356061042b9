/*
 * Escape in the name field launches, in the plugin scope, the swap of the new-file tab for a
 * scratch.
 */
package fleet.frontend.ui.editor

import fleet.frontend.editor.NewFileViewLocation
import fleet.frontend.navigation.ViewEntity
import fleet.kernel.plugins.PluginScope

import kotlinx.coroutines.launch

/** Escape: the new-file tab becomes a scratch. */
internal class NewFileTabViewFileNameTextInputTextInputModelClosure1x3(
  private val pluginScope: PluginScope,
  private val viewEntity: ViewEntity<NewFileViewLocation>,
) : () -> Unit {
  override fun invoke() {
    // Launched, so the key handler returns before the swap ends.
    pluginScope.launch { replaceTabWithScratch(viewEntity) }
  }
}
