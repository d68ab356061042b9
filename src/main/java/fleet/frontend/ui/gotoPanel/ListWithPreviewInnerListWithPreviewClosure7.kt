/*
 * Open in Split action, run as a saga. It reads the locations that the navigation data gives for
 * the context. If there are any, one change closes the go-to panels, opens a new split beside the
 * last-focused tab group and navigates each location into it.
 */
package fleet.frontend.ui.gotoPanel

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.SplitLayout
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.layout
import fleet.frontend.layout.openNewSplit
import fleet.frontend.navigation.NavigationDataKeys
import fleet.frontend.navigation.navigateTo
import fleet.kernel.change
import noria.model.ActionContext
import noria.model.Propagate
import noria.model.sagaAction
import noria.ui.components.split.SplitPart

/** "Open in Split": closes the panel and opens the selected items in a new split to the right of the focused tab group. */
internal object ListWithPreviewInnerListWithPreviewClosure7 : (ActionContext) -> Propagate {
  override fun invoke(actionContext: ActionContext): Propagate = sagaAction { context ->
    val locations = context[NavigationDataKeys.navigationData]?.invoke(context).orEmpty()
    // With no locations, the panels stay open and nothing changes.
    if (locations.isEmpty()) return@sagaAction
    change {
      closeGotoPanels()
      // Each early return from here on happens after the panels are closed, so the panel closes
      // without opening a split.
      val window = context[FleetDataKeys.window]?.takeIf { exists(it) } ?: lastFocusedWindow() ?: return@change
      val group = window.layout().lastFocusedTabGroup ?: return@change
      val splitPanel = group.parent as? SplitPanelEntity ?: return@change
      val newGroup = openNewSplit(splitPanel, SplitLayout.Horizontal, SplitPart.SECOND, SplitPart.SECOND)
      for (location in locations) navigateTo(location, ShowOpts(tabGroup = newGroup, window = window))
    }
  }(actionContext)
}
