/*
 * Builds the editor actions that split, unsplit, focus and move tabs between split views, plus the
 * helpers that reshape the split tree. Each builder reads what it needs from FleetDataKeys, using
 * required or optional. It then passes the captured values to a closure object, run through
 * intentDynamic, intentCallback or dynamic. splitActions gathers every builder into one
 * contribution list. unsplit folds the last child of a split panel into a tab group of its first
 * child, and recursivelyUnsplit applies that from the deepest panels upward.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.PerformChangeScope
import fleet.frontend.actions.actions
import fleet.frontend.actions.intentCallback
import fleet.frontend.actions.intentDynamic
import fleet.frontend.layout.AvailableSplitLayout
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.SplitLayout
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.TabContent
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.WindowPanel
import fleet.frontend.layout.addTab
import fleet.frontend.layout.closeSplit
import fleet.frontend.layout.findLastLeaf
import fleet.frontend.layout.tabs
import fleet.frontend.layout.windowPanel
import fleet.frontend.navigation.currentLocation
import fleet.frontend.navigation.findExistingTab
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import noria.model.ActionId
import noria.model.FleetActionIds
import noria.model.buildAction

/**
 * The tab key is read only as a requirement; its value is not kept or passed to the closure. Only
 * the split panel, window layout and plugin scope are captured.
 */
private fun unsplitAction(pluginScope: PluginScope) = buildAction(FleetActionIds.Unsplit.id, "Unsplit") {
  val windowLayout = required(FleetDataKeys.windowLayout)
  val splitPanel = required(FleetDataKeys.splitPanelEntity)
  required(FleetDataKeys.tabEntity)

  intentDynamic(SplitPanelActionsUnsplitActionClosure1x1(splitPanel, pluginScope, windowLayout))
}

/**
 * Same inputs and requirements as unsplitAction. The tab key is read as a requirement but is not
 * passed on.
 */
private fun unsplitAllAction(pluginScope: PluginScope) = buildAction(FleetActionIds.UnsplitAll.id, "Unsplit All") {
  val windowLayout = required(FleetDataKeys.windowLayout)
  val splitPanel = required(FleetDataKeys.splitPanelEntity)
  required(FleetDataKeys.tabEntity)

  intentDynamic(SplitPanelActionsUnsplitAllActionClosure1x1(splitPanel, windowLayout, pluginScope))
}

/**
 * Split Right maps to SplitLayout.Horizontal and Split Down to SplitLayout.Vertical. Both go
 * through twoSplitsLayout and differ only in id, name and layout.
 */
private fun twoColumnLayoutAction() = twoSplitsLayout(FleetActionIds.SplitRight.id, "Split Right", SplitLayout.Horizontal)
private fun twoRowLayoutAction() = twoSplitsLayout(FleetActionIds.SplitDown.id, "Split Down", SplitLayout.Vertical)

/**
 * A split is allowed only if the matching AvailableSplitLayout is in availableLayouts. A panel
 * with zero or one split then always passes. A panel that already holds two or more splits passes
 * only when it has no window panel or belongs to WindowPanel.Main. Example: allowed layout, 2
 * splits, non-Main window panel gives false.
 */
fun SplitPanelEntity.canSplitThisWay(splitLayout: SplitLayout): Boolean =
  when (splitLayout) {
    SplitLayout.Horizontal -> AvailableSplitLayout.Horizontal in availableLayouts
    SplitLayout.Vertical -> AvailableSplitLayout.Vertical in availableLayouts
  }.let {
    if (it) {
      if (this.splits.size <= 1) return@let true
      val windowPanel = this.windowPanel()
      windowPanel == null || windowPanel == WindowPanel.Main
    }
    else false
  }

/**
 * Files and tab are optional here, so the action can be built without a tab in context. Unlike the
 * other builders, it uses dynamic instead of intentDynamic and gets no plugin scope.
 */
private fun twoSplitsLayout(identifier: ActionId, name: String, splitLayout: SplitLayout) = buildAction(identifier, name) {
  val window = required(FleetDataKeys.window)
  val splitPanel = required(FleetDataKeys.splitPanelEntity)
  val files = optional(FleetDataKeys.files)
  val tabEntity = optional(FleetDataKeys.tabEntity)

  dynamic(SplitPanelActionsTwoSplitsLayoutClosure1x1(splitPanel, tabEntity, splitLayout, files, name, window))
}

/**
 * The four directional focus actions take a ready-made closure object and capture no context
 * values or plugin scope.
 */
private fun focusRightSplitViewAction() = buildAction(FleetActionIds.FocusRightSplit.id, "Focus Right Split View", SplitPanelActionsFocusRightSplitViewActionClosure)
private fun focusLeftSplitViewAction() = buildAction(FleetActionIds.FocusLeftSplit.id, "Focus Left Split View", SplitPanelActionsFocusLeftSplitViewActionClosure)
private fun focusTopSplitViewAction() = buildAction(FleetActionIds.FocusTopSplit.id, "Focus Top Split View", SplitPanelActionsFocusTopSplitViewActionClosure)
private fun focusBottomSplitViewAction() = buildAction(FleetActionIds.FocusBottomSplit.id, "Focus Bottom Split View", SplitPanelActionsFocusBottomSplitViewActionClosure)

/**
 * First, last, next and previous focus capture the window, split panel and plugin scope. They need
 * no tab.
 */
private fun focusFirstSplitViewAction(pluginScope: PluginScope) = buildAction(FleetActionIds.FocusFirstSplit.id, "Focus First Split View") {
  val window = required(FleetDataKeys.window)
  val splitPanel = required(FleetDataKeys.splitPanelEntity)
  intentDynamic(SplitPanelActionsFocusFirstSplitViewActionClosure1x1(splitPanel, pluginScope, window))
}

private fun focusLastSplitViewAction(pluginScope: PluginScope) = buildAction(FleetActionIds.FocusLastSplit.id, "Focus Last Split View") {
  val window = required(FleetDataKeys.window)
  val splitPanel = required(FleetDataKeys.splitPanelEntity)
  intentDynamic(SplitPanelActionsFocusLastSplitViewActionClosure1x1(splitPanel, pluginScope, window))
}

private fun focusNextSplitViewAction(pluginScope: PluginScope) = buildAction(FleetActionIds.FocusNextSplit.id, "Focus Next Split View") {
  val window = required(FleetDataKeys.window)
  val splitPanel = required(FleetDataKeys.splitPanelEntity)
  intentDynamic(SplitPanelActionsFocusNextSplitViewActionClosure1x1(splitPanel, pluginScope, window))
}

private fun focusPreviousSplitViewAction(pluginScope: PluginScope) = buildAction(FleetActionIds.FocusPreviousSplit.id, "Focus Previous Split View") {
  val window = required(FleetDataKeys.window)
  val splitPanel = required(FleetDataKeys.splitPanelEntity)
  intentDynamic(SplitPanelActionsFocusPreviousSplitViewActionClosure1x1(splitPanel, pluginScope, window))
}

/**
 * Directional tab moves, like directional focus, use fixed closure objects with no captured
 * context.
 */
private fun moveTabToRightSplitViewAction() = buildAction(FleetActionIds.MoveTabToRightSplit.id, "Move Tab to the Right Split View", SplitPanelActionsMoveTabToRightSplitViewActionClosure)
private fun moveTabToLeftSplitViewAction() = buildAction(FleetActionIds.MoveTabToLeftSplit.id, "Move Tab to the Left Split View", SplitPanelActionsMoveTabToLeftSplitViewActionClosure)
private fun moveTabToTopSplitViewAction() = buildAction(FleetActionIds.MoveTabToTopSplit.id, "Move Tab to the Top Split View", SplitPanelActionsMoveTabToTopSplitViewActionClosure)
private fun moveTabToBottomSplitViewAction() = buildAction(FleetActionIds.MoveTabToBottomSplit.id, "Move Tab to the Bottom Split View", SplitPanelActionsMoveTabToBottomSplitViewActionClosure)

/**
 * Requires split panel, tab group, tab and window. The plugin scope goes to intentCallback
 * directly rather than into the closure.
 */
private fun moveTabToAnotherSplitAction(pluginScope: PluginScope) = buildAction(FleetActionIds.MoveTabToAnotherSplit.id,  "Move Tab to the Other Side of the Split") {
  val split = required(FleetDataKeys.splitPanelEntity)
  val tabGroup = required(FleetDataKeys.tabGroupEntity)
  val tab = required(FleetDataKeys.tabEntity)
  val window = required(FleetDataKeys.window)
  intentCallback(
    pluginScope,
    SplitPanelActionsMoveTabToAnotherSplitActionClosure1x1(split, tabGroup, tab, window)
  )
}

/**
 * Ordered tab moves require a tab, unlike ordered focus. They capture it with the split panel,
 * window and plugin scope.
 */
private fun moveTabToFirstSplitAction(pluginScope: PluginScope) = buildAction(FleetActionIds.MoveTabToFirstSplit.id, "Move Tab to the First Split View") {
  val window = required(FleetDataKeys.window)
  val splitPanel = required(FleetDataKeys.splitPanelEntity)
  val tabEntity = required(FleetDataKeys.tabEntity)
  intentDynamic(SplitPanelActionsMoveTabToFirstSplitActionClosure1x1(splitPanel, pluginScope, tabEntity, window))
}

private fun moveTabToLastSplitAction(pluginScope: PluginScope) = buildAction(FleetActionIds.MoveTabToLastSplit.id, "Move Tab to the Last Split View") {
  val window = required(FleetDataKeys.window)
  val splitPanel = required(FleetDataKeys.splitPanelEntity)
  val tabEntity = required(FleetDataKeys.tabEntity)
  intentDynamic(SplitPanelActionsMoveTabToLastSplitActionClosure1x1(splitPanel, pluginScope, tabEntity, window))
}

private fun moveTabToNextSplitAction(pluginScope: PluginScope) = buildAction(FleetActionIds.MoveTabToNextSplit.id, "Move Tab to the Next Split View") {
  val window = required(FleetDataKeys.window)
  val splitPanel = required(FleetDataKeys.splitPanelEntity)
  val tabEntity = required(FleetDataKeys.tabEntity)
  intentDynamic(SplitPanelActionsMoveTabToNextSplitActionClosure1x1(splitPanel, pluginScope, tabEntity, window))
}

private fun moveTabToPreviousSplitAction(pluginScope: PluginScope) = buildAction(FleetActionIds.MoveTabToPreviousSplit.id, "Move Tab to the Previous Split View") {
  val window = required(FleetDataKeys.window)
  val splitPanel = required(FleetDataKeys.splitPanelEntity)
  val tabEntity = required(FleetDataKeys.tabEntity)
  intentDynamic(SplitPanelActionsMoveTabToPreviousSplitActionClosure1x1(splitPanel, pluginScope, tabEntity, window))
}

/**
 * Counts leaves of the layout subtree, where any node that is not a SplitPanelEntity counts as one
 * leaf. An empty split panel counts 0 and yields true.
 */
internal fun SplitPanelEntity.hasLessThanTwoLeaves(): Boolean {
  // stops counting as soon as more than one leaf is found
  fun countLeaves(node: LayoutEntity): Int {
    return when (node) {
      is SplitPanelEntity -> {
        var sum = 0
        for (child in node.splits) {
          sum += countLeaves(child)
          // Once the sum passes 1 the answer is settled, so the loop stops. Example: children
          // [TabGroup, Split[TabGroup, TabGroup]] give 1, then the nested call returns 2, so the
          // sum is 3 and returns at once.
          if (sum > 1) return sum
        }
        sum
      }
      else -> 1
    }
  }
  // A panel with exactly one leaf, even if nested in single-child panels, yields true.
  return countLeaves(this) < 2
}

/**
 * Builders that need a plugin scope receive contributorScope. The rest take no arguments.
 */
fun ContributionScope.splitActions() = actions(
  unsplitAction(contributorScope),
  unsplitAllAction(contributorScope),
  twoColumnLayoutAction(),
  twoRowLayoutAction(),
  // leaf node
  focusFirstSplitViewAction(contributorScope),
  focusLastSplitViewAction(contributorScope),
  focusNextSplitViewAction(contributorScope),
  focusPreviousSplitViewAction(contributorScope),
  //relational focus (tree traversal)
  focusRightSplitViewAction(),
  focusLeftSplitViewAction(),
  focusTopSplitViewAction(),
  focusBottomSplitViewAction(),
  //move selected tab to contextual location
  moveTabToFirstSplitAction(contributorScope),
  moveTabToLastSplitAction(contributorScope),
  moveTabToNextSplitAction(contributorScope),
  moveTabToPreviousSplitAction(contributorScope),

  moveTabToRightSplitViewAction(),
  moveTabToLeftSplitViewAction(),
  moveTabToTopSplitViewAction(),
  moveTabToBottomSplitViewAction(),
  moveTabToAnotherSplitAction(contributorScope),
)

/**
 * Does nothing when the panel has fewer than two children. Otherwise it keeps the first child and
 * closes only the last, so with three or more children the middle ones stay after one call.
 */
internal fun PerformChangeScope.unsplit(splitPanel: SplitPanelEntity, activeLayout: LayoutEntity?, window: WindowEntity) {
  if (splitPanel.splits.size <= 1) return
  val partToKeep = splitPanel.splits.first()
  val partToClose = splitPanel.splits.last()

  // A child that is not a TabGroupEntity is cast to SplitPanelEntity. If the first part is a
  // nested split, its last leaf receives the tabs.
  val toKeepTabGroup = when (partToKeep) {
    is TabGroupEntity -> partToKeep
    else -> (partToKeep as SplitPanelEntity).findLastLeaf()
  }
  // Every tab group under the closing part contributes tabs, not just one leaf.
  val toCloseTabGroups =
    when (partToClose) {
      is TabGroupEntity -> listOf(partToClose)
      else -> (partToClose as SplitPanelEntity).tabGroupsRecursive()
    }

  for (closeTabGroup in toCloseTabGroups) {
    for (tabToMove in closeTabGroup.tabs) {
      // Loading tabs are always added. Realized tabs are added only if the kept group has no tab
      // at the same location, so duplicates of an already open location are not re-added.
      when (val tabContent = tabToMove.content) {
        is TabContent.Loading -> {
          toKeepTabGroup.addTab(
            this, tabToMove, ShowOpts(addTabMustOpen = true, window = window)
          )
        }
        is TabContent.Realized -> {
          // The location comes from the tab's view entity and is the key for the duplicate check.
          val currentLocation = tabContent.viewEntity.currentLocation()
          val existingTab = toKeepTabGroup.findExistingTab(currentLocation)
          if (existingTab == null) {
            toKeepTabGroup.addTab(
              this, tabToMove, ShowOpts(addTabMustOpen = true, window = window)
            )
          }
        }
      }
    }
  }

  set(toKeepTabGroup, TabGroupEntity.activeAttr, ((activeLayout as? TabEntity)?.content as? TabContent.Realized)?.viewEntity?.currentLocation()?.let {
    // The kept group's active attribute becomes the first component of the tab matching the active
    // layout's location. It is set to null when activeLayout is not a TabEntity with Realized
    // content or no match exists.
    toKeepTabGroup.findExistingTab(it)?.first
  })
  // Runs last, after all tabs have been re-added and the active tab set.
  partToClose.closeSplit(splitPanel)
}

/**
 * Handles child split panels first, then this panel, so nested splits are merged before their
 * parent. Each level still merges only its last child per unsplit call.
 */
internal fun PerformChangeScope.recursivelyUnsplit(split: SplitPanelEntity, activeLayout: LayoutEntity?, window: WindowEntity) {
  for (subSplitPanel in split.splits) {
    if (subSplitPanel is SplitPanelEntity) {
      recursivelyUnsplit(subSplitPanel, activeLayout, window)
    }
  }
  unsplit(split, activeLayout, window)
}
