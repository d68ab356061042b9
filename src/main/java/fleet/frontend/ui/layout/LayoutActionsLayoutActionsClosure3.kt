/*
 * Defines the close-tab action, bound to the common CloseTab trigger, which closes the active tab.
 */
package fleet.frontend.ui.layout

import com.jetbrains.rhizomedb.exists
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.allowSupervisor
import fleet.frontend.layout.closeTab
import kotlinx.coroutines.launch
import noria.model.ActionBuilder
import noria.model.CommonTrigger
import noria.model.Presenter

internal object LayoutActionsLayoutActionsClosure3 : (ActionBuilder) -> Presenter {
  override fun invoke(buildAction: ActionBuilder): Presenter {
    buildAction.shortcut(CommonTrigger.CloseTab)
    buildAction.allowSupervisor()
    // The tab is a required data key, and the callback reads it through this.
    val activeTab = buildAction.required(FleetDataKeys.tabEntity)
    return buildAction.callback {
      coroutineScope.launch {
        // The tab is checked for existence inside the launched coroutine, just before closeTab
        // runs.
        if (this@callback.getValue(activeTab).exists()) {
          this@callback.getValue(activeTab).closeTab()
        }
      }
    }
  }
}
