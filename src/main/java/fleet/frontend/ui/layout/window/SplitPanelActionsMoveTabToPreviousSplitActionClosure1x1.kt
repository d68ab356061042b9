package fleet.frontend.ui.layout.window

import fleet.frontend.actions.IntentPresenterScope
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope
import noria.model.Requirement

/** Moves the tab to the leaf before the active one; the action is off where the panel is not split. */
internal class SplitPanelActionsMoveTabToPreviousSplitActionClosure1x1(
  private val splitPanel: Requirement<SplitPanelEntity>,
  private val pluginScope: PluginScope,
  private val tabEntity: Requirement<TabEntity>,
  private val window: Requirement<WindowEntity>,
) : (IntentPresenterScope) -> Unit {
  override fun invoke(scope: IntentPresenterScope) {
    val panel = scope.getValue(splitPanel)
    // Fewer than two leaves sets no callback, so the action is off.
    if (panel.hasLessThanTwoLeaves()) return
    // The panel goes in as read while presenting; the tab and window stay requirements, read when
    // the callback runs.
    scope.intentCallback(pluginScope, SplitPanelActionsMoveTabToPreviousSplitActionClosure1x1x1(panel, tabEntity, window))
  }
}
