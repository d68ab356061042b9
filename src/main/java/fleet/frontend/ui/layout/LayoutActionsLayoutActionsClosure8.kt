/*
 * Builds the presenter for the "Close Other Tabs" action, which requires the active tab entity. It
 * is enabled only when that tab has other unpinned siblings. Its callback launches a coroutine
 * that is handed the presenter scope and the tab requirement.
 */
package fleet.frontend.ui.layout

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.withUnpinnedSiblings
import fleet.frontend.navigation.viewClosingPolicy
import kotlinx.coroutines.launch
import noria.model.ActionBuilder
import noria.model.Presenter

internal object LayoutActionsLayoutActionsClosure8 : (ActionBuilder) -> Presenter {
  override fun invoke(buildAction: ActionBuilder): Presenter {
    buildAction.nameAliases("Close Other Tabs")

    val activeTab = buildAction.required(FleetDataKeys.tabEntity)

    return buildAction.dynamic {
      // Subtracting the active tab leaves only its unpinned siblings. Because any() is called with
      // no predicate, enabled is true exactly when at least one sibling remains.
      val tabs = getValue(activeTab).withUnpinnedSiblings - getValue(activeTab)

      val enabled = tabs
        .map { viewClosingPolicy(it) }
        .any()

      if (enabled) {
        callback {
          coroutineScope.launch(block = LayoutActionsLayoutActionsClosure8x1x1x1(this, activeTab))
        }
      }
    }
  }
}
