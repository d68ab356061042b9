package fleet.frontend.layout

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.currentLocation
import fleet.frontend.navigation.findExistingTab
import fleet.frontend.navigation.rememberClosedView
import fleet.kernel.change

/** What a tab shows: nothing yet, or the view of its location. */
sealed interface TabContent {
  data object Loading : TabContent
  data class Realized(val viewEntity: ViewEntity<*>) : TabContent
}

/**
 * Null when the tab's parent is not a tab group.
 */
val TabEntity.tabGroup: TabGroupEntity? get() = parent as? TabGroupEntity

/** This tab and the unpinned tabs of its group, in the group's order. */
val TabEntity.withUnpinnedSiblings: List<TabEntity>
  get() = tabGroup?.tabs?.filter { it == this || !it.isPinned } ?: listOf(this)

/** The tabs of every tab group of the panel. */
val SplitPanelEntity.tabs: List<TabEntity> get() = leaves().flatMap { it.tabs }

/** Deletes [tab] with its view; with [remember], its place is kept to be reopened. */
internal fun ChangeScope.deleteTab(tab: TabEntity, remember: Boolean = false) {
  (tab.content as? TabContent.Realized)?.viewEntity?.let { view ->
    if (remember) rememberClosedView(view)
    // The view is remembered before it is deleted, since remembering reads it.
    delete(view)
  }
  unlink(tab)
  delete(tab)
}

/**
 * Puts [tab] in this group, after its pinned tabs if it is not pinned itself, and shows it as [opts] say. Unless
 * [ShowOpts.addTabMustOpen], a tab whose location this group already shows takes its place: it is shown, [tab] closes.
 */
fun TabGroupEntity.addTab(cs: ChangeScope, tab: TabEntity, opts: ShowOpts): Unit = with(cs) {
  val group = this@addTab
  // Only a realized tab has a location to match; the tab itself is not counted as an existing one.
  val existing = if (opts.addTabMustOpen) null else (tab.content as? TabContent.Realized)?.viewEntity?.currentLocation()
    ?.let { group.findExistingTab(it)?.first }?.takeIf { it != tab }
  if (existing != null) {
    // A tab already in this group is kept beside the existing one; a tab from elsewhere is
    // dropped.
    if (tab.tabGroup != group) deleteTab(tab)
    show(existing, opts)
  }
  else {
    val others = group.tabs - tab
    // A pinned tab goes after the other pinned ones, an unpinned one at the end: with [P1, P2, A],
    // index 2 or 3.
    attach(group, tab, if (tab.isPinned) others.count { it.isPinned } else others.size)
    if (opts.setSelected) show(tab, opts)
  }
}

/** Pins or unpins [tab]: the pinned tabs of a group come first. */
fun TabGroupEntity.pinTab(cs: ChangeScope, tab: TabEntity, pinned: Boolean): Unit = with(cs) {
  tab[TabEntity.isPinnedAttr] = pinned
  // Pinning puts the tab last among the pinned tabs, unpinning first among the unpinned: [P1, A,
  // B] with B pinned becomes [P1, B, A].
  attach(this@pinTab, tab, (tabs - tab).count { it.isPinned })
}

/** Closes this tab: the tab before it becomes its group's active one, and its place is kept to be reopened. */
suspend fun TabEntity.closeTab(): Unit = change {
  val tab = this@closeTab
  // Closing a tab twice does nothing the second time.
  if (!exists(tab)) return@change
  val group = tab.tabGroup
  if (group != null && group.active == tab) {
    val tabs = group.tabs
    val index = tabs.indexOf(tab)
    // At index 0 the next tab becomes active; an only tab leaves the group with no active tab.
    group[TabGroupEntity.activeAttr] = tabs.getOrNull(index - 1) ?: tabs.getOrNull(index + 1)
  }
  deleteTab(tab, remember = true)
}
