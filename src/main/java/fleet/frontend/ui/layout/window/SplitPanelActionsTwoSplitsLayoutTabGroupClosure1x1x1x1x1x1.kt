/*
 * A function object run on a ChangeScope that returns the tab group openNewSplit creates; that
 * same group is passed to show and normalizeSplits, so normalization starts at the root split
 * panel yet knows which group was just added.
 */
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.ChangeScope

import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.SplitLayout
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.WindowPanel
import fleet.frontend.layout.normalizeSplits
import fleet.frontend.layout.openNewSplit
import fleet.frontend.layout.rootSplitPanel
import fleet.frontend.layout.show
import fleet.frontend.layout.windowPanel

import noria.ui.components.split.SplitPart

/** Opens a new second split, shows it and, in the main panel, normalizes the split tree. */
internal class SplitPanelActionsTwoSplitsLayoutTabGroupClosure1x1x1x1x1x1(
  private val splitPanel: SplitPanelEntity,
  private val splitLayout: SplitLayout,
  private val tabEntity: TabEntity?,
  private val window: WindowEntity,
) : (ChangeScope) -> TabGroupEntity {
  override fun invoke(scope: ChangeScope): TabGroupEntity {
    // The source side comes from sourceSplitPart with the tab, which may be null; the new group
    // always goes on SplitPart.SECOND.
    val tabGroup = scope.openNewSplit(splitPanel, splitLayout, sourceSplitPart(splitPanel, tabEntity), SplitPart.SECOND)
    scope.show(tabGroup, ShowOpts(isNewSplit = true, windowEntity = window))
    // Outside the Main window panel, no normalization runs.
    if (splitPanel.windowPanel() == WindowPanel.Main) {
      scope.normalizeSplits(splitPanel.rootSplitPanel(), splitLayout, tabGroup, false)
    }
    return tabGroup
  }
}
