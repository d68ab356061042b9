/*
 * Maps each Tools-tab row to its list key info: an open tool is keyed by its entity id, a new-tool
 * action by its action id, and a separator by the row itself and is not selectable. Both confirm
 * handlers close the go-to panels of the given window's layout.
 */
package fleet.frontend.ui.gotoPanel

import com.jetbrains.rhizomedb.exists
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.layout
import fleet.frontend.layout.show
import fleet.frontend.layout.tab
import fleet.kernel.plugins.PluginScope
import noria.model.ActionContext
import noria.ui.components.list.ListItemKeyInfo

/** A tool row's key; confirming closes the panel and shows the open tool with the focus, or runs the new-tool action. */
internal class GotoToolProviderResultContentListModelClosure1x1(
  private val pluginScope: PluginScope,
  private val windowEntity: WindowEntity,
) : (GotoToolItem) -> ListItemKeyInfo {
  override fun invoke(item: GotoToolItem): ListItemKeyInfo = when (item) {
    is GotoToolItem.ActiveTool -> ListItemKeyInfo(item.entity.eid, onConfirm = { _: ActionContext ->
      pluginScope.changeAsync {
        closeGotoPanels(windowEntity.layout())
        // The tab may be missing or deleted; then nothing is shown, but the panels are still
        // closed.
        item.entity.tab()?.takeIf { exists(it) }?.let { show(it, ShowOpts(requestFocus = true, window = windowEntity)) }
      }
    })
    is GotoToolItem.OpenToolAction -> ListItemKeyInfo(item.action.id, onConfirm = { actionContext: ActionContext ->
      pluginScope.changeAsync { closeGotoPanels(windowEntity.layout()) }
      item.action.perform(actionContext)
    })
    is GotoToolItem.Separator -> ListItemKeyInfo(item, selectable = false)
  }
}
