/*
 * When called, hands the dialog to an asynchronous change on the plugin scope and returns without
 * waiting for that change.
 */
package fleet.frontend.ui.layout

import fleet.frontend.layout.DialogEntity
import fleet.kernel.plugins.PluginScope

/** A click outside the dialog closes it. */
internal class DialogViewDialogEntityViewClosure1x1x1(
  private val pluginScope: PluginScope,
  private val dialog: DialogEntity<*>,
) : () -> Unit {
  override fun invoke() {
    pluginScope.changeAsync(DialogViewDialogEntityViewClosure1x1x1x1(dialog))
  }
}
