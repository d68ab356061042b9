/*
 * A function object run on a rhizomedb ChangeScope, with the stored PerformScope as the implicit
 * receiver; leftLeaf is fixed at construction, and the tab and window Requirement values are read
 * when it runs.
 */
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.ChangeScope

import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.addTab
import fleet.frontend.layout.detach

import noria.model.PerformScope
import noria.model.Requirement

/** Detaches the tab and adds it to the left split's tab group. */
internal class SplitPanelActionsMoveTabToLeftSplitViewActionClosure1x1x1x1x1x1(
  private val callbackScope: PerformScope,
  private val tabEntity: Requirement<TabEntity>,
  private val leftLeaf: TabGroupEntity,
  private val windowEntity: Requirement<WindowEntity>,
) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    with(callbackScope) {
      // The ChangeScope argument, not callbackScope, is what detach and addTab receive.
      change.detach(tabEntity.value)
      leftLeaf.addTab(change, tabEntity.value, ShowOpts(isNewSplit = true, windowEntity = windowEntity.value))
    }
  }
}
