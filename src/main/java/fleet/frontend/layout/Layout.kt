package fleet.frontend.layout

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.api.FileAddress
import fleet.kernel.change
import noria.windowManagement.api.Point
import noria.windowManagement.api.Size
import noria.windowManagement.api.WindowManager
import java.awt.EventQueue

/**
 * show keeps the 50 most recent focus history entries and drops older ones.
 */
private const val focusHistoryLimit = 50

fun WindowEntity.layout(): WindowRootLayoutEntity = valueOf(WindowEntity.layoutAttr)

fun ChangeScope.layout(window: WindowEntity): WindowRootLayoutEntity = window.layout()

/** The root of the layout tree this entity is in. */
fun LayoutEntity.root(): WindowRootLayoutEntity? {
  // Walks up the parents; the result is null when the chain ends at a node that is no root, as in
  // a detached subtree.
  var node: LayoutEntity? = this
  while (node != null) {
    if (node is WindowRootLayoutEntity) return node
    node = node.parent
  }
  return null
}

/** The window whose layout this entity is in. */
fun LayoutEntity.window(): WindowEntity? {
  val root = root() ?: return null
  return WindowEntity.all().firstOrNull { it.layout() == root }
}

val WindowRootLayoutEntity.dialogs: List<DialogEntity<*>>
  get() = DialogEntity.all().filter { it.layout == this }

fun TabEntity.displayName(): String? = title.ifEmpty { null }

/**
 * A trailing slash is dropped first, so /a/b/ gives b; a path of slashes only, such as /, gives
 * the whole path back.
 */
internal val FileAddress.fileName: String
  get() = path.path.trimEnd('/').substringAfterLast('/').ifEmpty { path.path }

/** The window that had the focus last. */
fun lastFocusedWindow(): WindowEntity? = WindowEntity.all().maxByOrNull { it.layout().focusCounter }

/**
 * Counters are compared across both kinds of root layout, so they stay ordered between Fleet and
 * Air windows.
 */
private fun allRootLayouts(): List<WindowRootLayoutEntity> = FleetWindowLayoutEntity.all() + AirWindowLayoutEntity.all()

fun ChangeScope.updateLayoutFocusCounter(layout: WindowRootLayoutEntity) {
  // One past the highest counter of any root layout, so the layout updated last ranks first; with
  // no counter set anywhere, it starts at 1.
  val next = (allRootLayouts().maxOfOrNull { it.focusCounter } ?: 0L) + 1
  layout[WindowRootLayoutEntity.FocusCounterAttr] = next
}

fun ChangeScope.updateLayoutShowCounter(layout: WindowRootLayoutEntity) {
  val next = (allRootLayouts().maxOfOrNull { it.showCounter } ?: 0L) + 1
  layout[WindowRootLayoutEntity.ShowCounterAttr] = next
}

/**
 * How [show] brings an entity forward. [requestFocus] (or [focus]) moves the layout's focus to it; [removePreviousItem]
 * replaces the last entry of the layout's focus history instead of adding one; a tab that is in no layout yet opens in
 * [window] (or [windowEntity], [inWindow]; else in the window focused last). Adding a tab to a group: [setSelected]
 * makes it the group's active tab; without [addTabMustOpen] a tab whose location the group already shows is not added,
 * that tab is shown instead. Navigating: [tabGroup] is the group to open in, [duplicateTab] a group to open a new tab
 * in even where one shows the location. [isNewSplit] tells that the entity comes from splitting; shown entities are
 * always [visible]. A [preview] opens in the group's preview tab, which the next preview replaces; [touchWorkspace]
 * tells that the user opened it for good; [sourceLayoutEntity] is the tab navigated from, which the view opens beside.
 */
data class ShowOpts(
  val requestFocus: Boolean = true,
  val removePreviousItem: Boolean = false,
  val inWindow: WindowEntity? = null,
  val focus: Boolean? = null,
  val window: WindowEntity? = null,
  val windowEntity: WindowEntity? = null,
  val visible: Boolean = true,
  val tabGroup: TabGroupEntity? = null,
  val addTabMustOpen: Boolean = false,
  val isNewSplit: Boolean = false,
  val setSelected: Boolean = true,
  val duplicateTab: TabGroupEntity? = null,
  /** The window of a goto panel whose preview shows the view: the view opens in no tab. */
  val previewTabTarget: WindowEntity? = null,
  val preview: Boolean = false,
  val touchWorkspace: Boolean = true,
  val sourceLayoutEntity: LayoutEntity? = null,
  /** False: the view is made in no tab; the caller puts it in one. */
  val opensInNewTab: Boolean = true,
) {
  /**
   * focus, when set, overrides requestFocus.
   */
  val focusRequested: Boolean get() = focus ?: requestFocus
  /**
   * window wins over windowEntity, which wins over inWindow.
   */
  val targetWindow: WindowEntity? get() = window ?: windowEntity ?: inWindow
}

/** Makes [entity] visible: its panels are shown, its tab is made active, and with the focus requested it gets the focus. */
fun ChangeScope.show(entity: LayoutEntity, of: ShowOpts = ShowOpts()) {
  // A tab in no layout goes into the last focused tab group of the target window, or of the window
  // focused last when none is set or it no longer exists; with no window or group, nothing is
  // shown.
  if (entity is TabEntity && entity.root() == null) {
    val window = of.targetWindow?.takeIf { it.exists() } ?: lastFocusedWindow() ?: return
    val group = window.layout().lastFocusedTabGroup ?: return
    attach(group, entity)
  }
  // From the entity up to the root; each node's child on the path is the element before it, null
  // for the entity itself.
  val path = generateSequence(entity) { it.parent }.toList()
  // An entity outside a window layout is not shown, and no counter changes.
  val root = path.last() as? WindowRootLayoutEntity ?: return
  for ((i, node) in path.withIndex()) {
    val child = path.getOrNull(i - 1)
    when (node) {
      is TabGroupEntity -> if (child is TabEntity) node[TabGroupEntity.activeAttr] = child
      is SplitPanelEntity -> node[SplitPanelEntity.visibleAttr] = true
      is FleetWindowLayoutEntity -> if (of.focusRequested && child != null) {
        // Only a direct panel of the layout moves the focus place; the header leaves it as it was.
        when (child) {
          node.mainPanel -> FleetWindowFocusPlace.MainPanel
          node.leftPanel -> FleetWindowFocusPlace.LeftPanel
          node.rightPanel -> FleetWindowFocusPlace.RightPanel
          node.bottomPanel -> FleetWindowFocusPlace.BottomPanel
          else -> null
        }?.let { node[FleetWindowLayoutEntity.focusPlaceAttr] = it }
      }
      is AirWindowLayoutEntity -> if (of.focusRequested && child != null) node[AirWindowLayoutEntity.focusedChildAttr] = child
      else -> {}
    }
  }
  if (of.focusRequested) {
    // The group that takes the focus: the group itself; for a split panel, the last focused group
    // if inside it, else its first group with an active tab, else its first group; otherwise the
    // nearest group above the entity.
    val tabGroup = when (entity) {
      is TabGroupEntity -> entity
      is SplitPanelEntity -> root.lastFocusedTabGroup?.takeIf { last -> entity.findTabGroup { it == last } != null }
                             ?: entity.findTabGroup { it.active != null } ?: entity.findTabGroup { true }
      else -> path.firstNotNullOfOrNull { it as? TabGroupEntity }
    }
    if (tabGroup != null) root[WindowRootLayoutEntity.LastFocusedTabGroupAttr] = tabGroup
    // With removePreviousItem the last entry is replaced: history [a, b] and entity c give [a, c].
    val history = root.focusHistory.let { if (of.removePreviousItem) it.dropLast(1) else it }
    // Entities are appended even when already present, so the history can repeat; past 50 entries
    // the oldest fall off.
    root[WindowRootLayoutEntity.FocusHistoryAttr] = (history + entity).takeLast(focusHistoryLimit)
  }
  // Every show raises the show counter, whether focus was requested or not.
  updateLayoutShowCounter(root)
}

/** Puts [child] last (or at [index]) among the children of [parent], out of the parent it had. */
fun ChangeScope.attach(parent: LayoutEntity, child: LayoutEntity, index: Int = -1) {
  // Unlinking first lets a child move within its own parent: its old slot is gone before the index
  // is applied.
  unlink(child)
  val children = parent.children
  // An index outside 0..size, -1 included, appends: with three children, index 5 puts the child
  // fourth.
  val at = if (index in 0..children.size) index else children.size
  parent[LayoutEntity.ChildrenAttr] = children.toMutableList().apply { add(at, child) }
  child[LayoutEntity.ParentAttr] = parent
}

/** Takes [child] out of its parent; it stays in the DB. A tab group that a tab leaves empty closes, as after a tab drag. */
fun ChangeScope.detach(child: LayoutEntity) {
  val parent = child.parent
  unlink(child)
  // Only a tab leaving can close its group; the parent is read before unlinking, since it reads
  // null afterwards.
  if (child is TabEntity) closeSplitAndHidePanelIfNeeded(parent)
}

/**
 * A node with no parent is left as it is.
 */
internal fun ChangeScope.unlink(child: LayoutEntity) {
  val parent = child.parent ?: return
  parent[LayoutEntity.ChildrenAttr] = parent.children - child
  child[LayoutEntity.ParentAttr] = null
}

/**
 * Each panel starts with one empty tab group, so every panel has a leaf to open tabs in.
 */
private fun ChangeScope.newSplitPanel(parent: LayoutEntity, visible: Boolean): SplitPanelEntity {
  val panel = new(SplitPanelEntity) { it[SplitPanelEntity.visibleAttr] = visible }
  attach(parent, panel)
  attach(panel, new(TabGroupEntity))
  return panel
}

/** Creates a window with a Fleet layout: a header, and a main, left, right and bottom panel holding one empty tab group each. */
fun ChangeScope.createWindow(id: Long, title: String, initialized: Boolean = true): WindowEntity {
  val layout = new(FleetWindowLayoutEntity)
  layout[FleetWindowLayoutEntity.headerAttr] = new(HeaderEntity).also { attach(layout, it) }
  layout[FleetWindowLayoutEntity.mainPanelAttr] = newSplitPanel(layout, visible = true)
  layout[FleetWindowLayoutEntity.leftPanelAttr] = newSplitPanel(layout, visible = false)
  layout[FleetWindowLayoutEntity.rightPanelAttr] = newSplitPanel(layout, visible = false)
  layout[FleetWindowLayoutEntity.bottomPanelAttr] = newSplitPanel(layout, visible = false)
  // The focus starts in the main panel, the only one made visible.
  layout[FleetWindowLayoutEntity.focusPlaceAttr] = FleetWindowFocusPlace.MainPanel
  val window = new(WindowEntity) {
    it[WindowEntity.idAttr] = id
    it[WindowEntity.defaultTitleAttr] = title
    it[WindowEntity.initializedAttr] = initialized
    it[WindowEntity.expectingToBeReusedAttr] = false
    it[WindowEntity.FocusedAttr] = false
    it[WindowEntity.layoutAttr] = layout
  }
  // The new layout gets the highest focus and show counters, so lastFocusedWindow returns this
  // window at once.
  updateLayoutFocusCounter(layout)
  updateLayoutShowCounter(layout)
  return window
}

/** Records where [window] is and how it is shown; null arguments leave what is recorded. */
fun ChangeScope.updatePositionInfo(
  window: WindowEntity,
  position: Point? = null,
  screenName: String? = null,
  size: Size? = null,
  maximized: Boolean? = null,
  fullScreen: Boolean? = null,
) {
  // A window deleted already records nothing.
  if (!exists(window)) return
  position?.let { window[WindowEntity.positionAttr] = it }
  screenName?.let { window[WindowEntity.screenNameAttr] = it }
  size?.let { window[WindowEntity.sizeAttr] = it }
  maximized?.let { window[WindowEntity.maximizedAttr] = it }
  fullScreen?.let { window[WindowEntity.fullScreenAttr] = it }
}

/**
 * Children are deleted before their parent.
 */
private fun ChangeScope.deleteTree(node: LayoutEntity) {
  for (child in node.children) deleteTree(child)
  delete(node)
}

/** Raises the native window of [window] above the others and gives it the focus, restoring it when minimized. */
fun bringWindowToFront(window: WindowEntity, windowManager: WindowManager) {
  // With no native window of this id, nothing happens.
  val native = windowManager.windows.firstOrNull { it.windowId == window.id }?.awtWindow ?: return
  // The AWT calls run later on the event dispatch thread; this function does not wait for them.
  EventQueue.invokeLater {
    if (native.isMinimized) native.isMinimized = false
    native.toFront()
    native.requestFocus()
  }
}

/** Deletes [window] with its layout and dialogs. */
suspend fun deleteWindow(window: WindowEntity) {
  change {
    if (!exists(window)) return@change
    val layout = window.layout()
    // Dialogs point at the layout but are not its children, so deleteTree alone would leave them
    // behind.
    for (dialog in layout.dialogs) delete(dialog)
    deleteTree(layout)
    delete(window)
  }
}

/** Marks the window with [id] as one that a next workspace will show itself in; its id, or null when there is none. */
suspend fun tryMarkWindowReused(id: Long): Long? = change {
  // Only the first window with this id is marked.
  val window = WindowEntity.all().firstOrNull { it.id == id } ?: return@change null
  window[WindowEntity.expectingToBeReusedAttr] = true
  id
}
