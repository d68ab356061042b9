/*
 * Handles a confirm by reading the dialog's default action within a read on the plugin scope,
 * running it and then scheduling an asynchronous change with the dialog.
 */
package fleet.frontend.ui.layout

import com.jetbrains.rhizomedb.takeIfExists
import fleet.frontend.layout.DialogEntity
import fleet.kernel.plugins.PluginScope
import fleet.kernel.read
import noria.model.ActionContext
import noria.model.Propagate

/** Confirms the dialog: runs its default action, then closes it. */
internal class DialogViewDialogEntityViewFocusDataModifierClosure1x1x3x1(
  private val pluginScope: PluginScope,
  private val dialog: DialogEntity<*>,
) : (ActionContext) -> Propagate {
  override fun invoke(context: ActionContext): Propagate {
    // takeIfExists yields null for a removed dialog, so a stale confirm, or one on a dialog
    // without a default action, continues to other handlers.
    val defaultAction = pluginScope.read { dialog.takeIfExists()?.defaultAction } ?: return Propagate.CONTINUE
    defaultAction()
    // The change is only scheduled, so STOP is returned before it runs.
    pluginScope.changeAsync(DialogViewDialogEntityViewFocusDataModifierClosure1x1x3x1x1x1(dialog))
    return Propagate.STOP
  }
}
