package fleet.frontend.ui.layout.window

import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.leaves

/** The tab groups of the panel, depth first. */
internal fun SplitPanelEntity.tabGroupsRecursive(): List<TabGroupEntity> = leaves()

/** The panel, or a panel in it, is split. */
internal fun SplitPanelEntity.hasNestedSplit(): Boolean =
  splits.size > 1 || splits.any { it is SplitPanelEntity && it.hasNestedSplit() }
