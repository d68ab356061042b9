package fleet.frontend.ui.layout.window

import fleet.frontend.actions.IntentPresenterScope
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.findLastLeaf
import fleet.frontend.layout.rootSplitPanel
import fleet.frontend.layout.tabGroup
import fleet.kernel.plugins.PluginScope
import noria.model.Requirement

/** Moves the tab to the last leaf of the panel's tree; the action is off where the tab is there already or the panel is not split. */
internal class SplitPanelActionsMoveTabToLastSplitActionClosure1x1(
  private val splitPanel: Requirement<SplitPanelEntity>,
  private val pluginScope: PluginScope,
  private val tabEntity: Requirement<TabEntity>,
  private val window: Requirement<WindowEntity>,
) : (IntentPresenterScope) -> Unit {
  override fun invoke(scope: IntentPresenterScope) {
    val panel = scope.getValue(splitPanel)
    // Fewer than two leaves sets no callback, so the action is off.
    if (panel.hasLessThanTwoLeaves()) return
    // The last leaf of the whole tree, reached from the root panel, so the target can lie outside
    // this panel.
    val leaf = panel.rootSplitPanel().findLastLeaf()
    // A tab already in that group sets no callback, so the action is off rather than moving the
    // tab onto its own group.
    if (scope.getValue(tabEntity).tabGroup == leaf) return
    scope.intentCallback(pluginScope, SplitPanelActionsMoveTabToLastSplitActionClosure1x1x1(tabEntity, leaf, window))
  }
}
