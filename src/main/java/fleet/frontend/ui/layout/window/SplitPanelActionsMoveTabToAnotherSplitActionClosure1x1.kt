/*
 * Moves the tab within a split of exactly two parts. It picks the part that does not hold the
 * tab's group and uses that tab group, or a nested split's first leaf. It then detaches the tab
 * and adds it there.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.actions.PerformChangeScope
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.addTab
import fleet.frontend.layout.detach
import fleet.frontend.layout.findFirstLeaf
import noria.model.Requirement

/** Moves the tab to the other part of the split its group is in: to that part's tab group, or its first one. */
internal class SplitPanelActionsMoveTabToAnotherSplitActionClosure1x1(
  private val split: Requirement<SplitPanelEntity>,
  private val tabGroup: Requirement<TabGroupEntity>,
  private val tab: Requirement<TabEntity>,
  private val window: Requirement<WindowEntity>,
) : (PerformChangeScope) -> Unit {
  override fun invoke(scope: PerformChangeScope) {
    with(scope) {
      val panel = split.value
      // Any other count of parts leaves the layout unchanged.
      if (panel.splits.size != 2) return
      val group = tabGroup.value
      // A nested split counts as the tab's own side when findTabGroup finds the group in it; first
      // throws if neither part qualifies.
      val other = panel.splits.first { it != group && (it !is SplitPanelEntity || it.findTabGroup { g -> g == group } == null) }
      // When a nested split has no first leaf, nothing is detached.
      val target = other as? TabGroupEntity ?: (other as? SplitPanelEntity)?.findFirstLeaf() ?: return
      detach(tab.value)
      target.addTab(this, tab.value, ShowOpts(isNewSplit = true, windowEntity = window.value))
    }
  }
}
