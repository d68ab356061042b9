/*
 * Presents the unsplit action only when the panel has more than one split; its callback unsplits
 * around the active tab of the window's last focused tab group.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.actions.IntentPresenterScope
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.layout.window
import fleet.kernel.plugins.PluginScope
import noria.model.Requirement

internal class SplitPanelActionsUnsplitActionClosure1x1(
  private val splitPanelEntity: Requirement<SplitPanelEntity>,
  private val pluginScope: PluginScope,
  private val windowLayoutEntity: Requirement<WindowRootLayoutEntity>,
) : (IntentPresenterScope) -> Unit {
  override fun invoke(scope: IntentPresenterScope) {
    val splitPanel = scope.getValue(splitPanelEntity)
    if (splitPanel.splits.size > 1) {
      scope.intentCallback(pluginScope) {
        val windowLayout = getValue(windowLayoutEntity)
        // With no last focused tab group, the callback does nothing.
        windowLayout.lastFocusedTabGroup?.let {
          unsplit(splitPanel, it.active, windowLayout.window()!!)
        }
      }
    }
  }
}
