/*
 * Presents the unsplit-all action for panels in the main window area, or in no window area, whose
 * root split panel contains a nested split. Its callback flattens the whole tree from the root
 * split panel, keeping the last focused tab group's active tab.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.actions.IntentPresenterScope
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.WindowPanel
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.layout.rootSplitPanel
import fleet.frontend.layout.window
import fleet.frontend.layout.windowPanel
import fleet.kernel.plugins.PluginScope
import noria.model.Requirement

internal class SplitPanelActionsUnsplitAllActionClosure1x1(
  private val splitPanelEntity: Requirement<SplitPanelEntity>,
  private val windowLayoutEntity: Requirement<WindowRootLayoutEntity>,
  private val pluginScope: PluginScope,
) : (IntentPresenterScope) -> Unit {
  override fun invoke(scope: IntentPresenterScope) {
    val splitPanel = scope.getValue(splitPanelEntity)
    // Both the window-area check and the nested-split check run on the root split panel, not only
    // the given one, so a leaf panel still shows the action.
    if (splitPanel.windowPanel() in arrayOf(null, WindowPanel.Main) && splitPanel.rootSplitPanel().hasNestedSplit()) {
      val windowLayout = scope.getValue(windowLayoutEntity)
      scope.intentCallback(pluginScope) {
        val tabGroup = windowLayout.lastFocusedTabGroup
        if (tabGroup != null) {
          // Starts from the root rather than the given panel, so every level of splitting is
          // undone.
          recursivelyUnsplit(splitPanel.rootSplitPanel(), tabGroup.active, windowLayout.window()!!)
        }
      }
    }
  }
}
