package fleet.frontend.layout

import com.jetbrains.rhizomedb.ChangeScope

/**
 * How a tab header is drawn: whether its tab is the active one of its group, has the focus, is under the pointer or
 * dragged; a tab that is not [closable] (a pinned one) shows no close button; [alwaysShowCloseButton] shows it even
 * where the style shows it only on hover.
 */
data class ViewHeaderState(
  val active: Boolean,
  val focused: Boolean,
  val hovered: Boolean,
  val dragged: Boolean,
  val closable: Boolean = true,
  val alwaysShowCloseButton: Boolean = false,
)

/** Whether this tab is the one its group shows. */
fun TabEntity.isActiveTab(): Boolean = tabGroup?.active == this

/** The window whose layout this root is. */
val WindowRootLayoutEntity.window: WindowEntity get() = window() ?: error("no window shows $this")

/** The split panel of the tab group that had the focus last, else the first panel of the layout. */
val WindowRootLayoutEntity.lastFocusedPanel: SplitPanelEntity
  get() = lastFocusedTabGroup?.parent as? SplitPanelEntity ?: children.filterIsInstance<SplitPanelEntity>().first()

/**
 * Compares by equality with the panel this split panel sits in.
 */
fun SplitPanelEntity.isInPanel(panel: WindowPanel): Boolean = windowPanel() == panel

/** Makes [tab] a permanent tab of its group if it was the group's preview tab. */
fun ChangeScope.resetPreviewForTab(tab: TabEntity) {
  val group = tab.tabGroup ?: return
  // Only the preview mark is cleared; the tab stays in its group at its place.
  if (group.preview == tab) group[TabGroupEntity.previewAttr] = null
}

/**
 * Closes [entity] if it is a tab group left without tabs: a group beside others in its split panel goes away with
 * its part of the split; the only group of a side panel stays, and the panel is hidden.
 */
fun ChangeScope.closeSplitAndHidePanelIfNeeded(entity: LayoutEntity?) {
  val group = entity as? TabGroupEntity ?: return
  // A group already deleted, or one that still has tabs, is left alone, so a second call for the
  // same group does nothing.
  if (!exists(group) || group.tabs.isNotEmpty()) return
  val split = group.parent as? SplitPanelEntity ?: return
  // The group's part of the split is closed and the remaining splits keep the panel.
  if (split.splits.size > 1) {
    group.closeSplit(split)
  }
  else {
    val root = split.parent as? FleetWindowLayoutEntity
    // The main panel is never hidden, so its empty group stays on screen; only side panels are
    // hidden.
    if (root != null && split != root.mainPanel) split[SplitPanelEntity.visibleAttr] = false
  }
}
