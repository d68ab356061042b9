/*
 * Builds a single action that pins or unpins the active tab, with its label matching the tab's
 * current state.
 */
package fleet.frontend.ui.layout

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.pinTab
import fleet.frontend.layout.tabGroup
import fleet.kernel.change
import com.jetbrains.rhizomedb.takeIfExists
import kotlinx.coroutines.launch
import noria.model.ActionBuilder
import noria.model.Presenter

internal object LayoutActionsLayoutActionsClosure11 : (ActionBuilder) -> Presenter {
  override fun invoke(buildAction: ActionBuilder): Presenter {
    val activeTab = buildAction.required(FleetDataKeys.tabEntity)
    return buildAction.dynamic {
      // The label is worked out each time the dynamic presenter runs: a pinned tab shows "Unpin".
      name = if (getValue(activeTab).isPinned) "Unpin" else "Pin"
      callback {
        coroutineScope.launch {
          change {
            // takeIfExists gives null for a tab that is no longer in the database, so the change
            // does nothing.
            val tab = this@callback.getValue(activeTab).takeIfExists()
            // Passes the opposite of the current pinned state. A tab without a tabGroup is left as
            // it is.
            tab?.tabGroup?.pinTab(this, tab, !tab.isPinned)
          }
        }
      }
    }
  }
}
