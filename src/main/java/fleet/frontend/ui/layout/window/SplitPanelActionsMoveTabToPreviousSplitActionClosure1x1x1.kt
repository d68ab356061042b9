/*
 * A function object applied to a PerformChangeScope that picks its target when run: it asks
 * findPreviousLeaf for the leaf before splitPanel.active, then moves the tab there as a new split.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.actions.PerformChangeScope
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.addTab
import fleet.frontend.layout.detach
import fleet.frontend.layout.findPreviousLeaf

import noria.model.Requirement

/** Detaches the tab and adds it to the leaf preceding the active one. */
internal class SplitPanelActionsMoveTabToPreviousSplitActionClosure1x1x1(
  private val splitPanel: SplitPanelEntity,
  private val tabEntity: Requirement<TabEntity>,
  private val windowEntity: Requirement<WindowEntity>,
) : (PerformChangeScope) -> Unit {
  override fun invoke(scope: PerformChangeScope) {
    with(scope) {
      // Looked up ahead of detach, so the search runs on the split tree as it stood when the
      // action was invoked.
      val previous = splitPanel.findPreviousLeaf(splitPanel.active)
      scope.detach(tabEntity.value)
      previous.addTab(scope, tabEntity.value, ShowOpts(isNewSplit = true, windowEntity = windowEntity.value))
    }
  }
}
