package fleet.frontend.ui.gotoPanel

import com.jetbrains.rhizomedb.exists
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.layout
import fleet.frontend.layout.show
import fleet.kernel.plugins.PluginScope
import noria.model.ActionContext
import noria.ui.components.list.ListItemKeyInfo

/** A tab row's key; confirming it closes the panel and makes the tab the active one of its group, with the focus. */
internal class SwitcherResultContentListModelClosure1x2x1(
  private val pluginScope: PluginScope,
  private val currentWindow: WindowEntity,
) : (TabEntity) -> ListItemKeyInfo {
  override fun invoke(tab: TabEntity): ListItemKeyInfo {
    // The row is keyed by the tab's eid.
    return ListItemKeyInfo(tab.eid, onConfirm = { _: ActionContext ->
      pluginScope.changeAsync {
        closeGotoPanels(currentWindow.layout())
        // The tab may be closed before this change runs, so it is shown only if it still exists.
        // The panels close either way.
        if (exists(tab)) show(tab, ShowOpts(requestFocus = true, window = currentWindow))
      }
    })
  }
}
