/*
 * A function object applied to a PerformChangeScope; firstLeaf is fixed when the object is built,
 * while the tab and window are read from their Requirement values each time it runs.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.actions.PerformChangeScope
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.addTab
import fleet.frontend.layout.detach

import noria.model.Requirement

/** Detaches the tab and adds it to the first split's tab group. */
internal class SplitPanelActionsMoveTabToFirstSplitActionClosure1x1x1(
  private val tabEntity: Requirement<TabEntity>,
  private val firstLeaf: TabGroupEntity,
  private val windowEntity: Requirement<WindowEntity>,
) : (PerformChangeScope) -> Unit {
  override fun invoke(scope: PerformChangeScope) {
    with(scope) {
      // Detach runs before addTab on the same tab entity, and both calls get scope passed
      // explicitly.
      scope.detach(tabEntity.value)
      firstLeaf.addTab(scope, tabEntity.value, ShowOpts(isNewSplit = true, windowEntity = windowEntity.value))
    }
  }
}
