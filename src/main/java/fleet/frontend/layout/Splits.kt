package fleet.frontend.layout

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.currentChangeScope
import noria.ui.components.split.SplitPart

/** How the two parts of a split panel stand: Horizontal side by side, Vertical one above the other. */
enum class SplitLayout { Horizontal, Vertical }

/** The ways a split panel may be split. */
enum class AvailableSplitLayout { Horizontal, Vertical }

/** The panels of a Fleet window. */
enum class WindowPanel { Main, Left, Right, Bottom }

/** The leaves of the panel, depth first. */
fun SplitPanelEntity.leaves(): List<TabGroupEntity> = splits.flatMap {
  // Other node kinds, such as a header, have no leaves.
  when (it) {
    is TabGroupEntity -> listOf(it)
    is SplitPanelEntity -> it.leaves()
    else -> emptyList()
  }
}

/**
 * A node holds itself, and a split panel holds everything below it; a tab group does not hold its
 * tabs.
 */
internal fun LayoutEntity.holds(entity: LayoutEntity): Boolean =
  this == entity || (this is SplitPanelEntity && splits.any { it.holds(entity) })

/** The topmost split panel this panel is in: one of the panels of its window's layout. */
fun SplitPanelEntity.rootSplitPanel(): SplitPanelEntity =
  generateSequence(this) { it.parent as? SplitPanelEntity }.last()

/** The panel of its window this entity is in; null outside a Fleet window layout. */
fun LayoutEntity.windowPanel(): WindowPanel? {
  // The element just below the root is the top-level panel; a header, or the layout itself, gives
  // null.
  val path = generateSequence(this) { it.parent }.toList()
  val layout = path.lastOrNull() as? FleetWindowLayoutEntity ?: return null
  return when (path.getOrNull(path.size - 2)) {
    layout.mainPanel -> WindowPanel.Main
    layout.leftPanel -> WindowPanel.Left
    layout.rightPanel -> WindowPanel.Right
    layout.bottomPanel -> WindowPanel.Bottom
    else -> null
  }
}

/**
 * Throws NoSuchElementException on a tree with no tab group.
 */
fun SplitPanelEntity.findFirstLeaf(): TabGroupEntity = leaves().first()

fun SplitPanelEntity.findLastLeaf(): TabGroupEntity = leaves().last()

/** The leaf after [active] in this panel's tree, the first one after the last. */
fun SplitPanelEntity.findNextLeaf(active: LayoutEntity?): TabGroupEntity {
  val leaves = rootSplitPanel().leaves()
  // Null active gives the first leaf; an active that no leaf holds gives index -1 and so the first
  // leaf too. With three leaves, the third wraps: (2 + 1) mod 3 = 0. Throws on a tree with no
  // leaves.
  return leaves[(leaves.indexOfFirst { it.holds(active ?: return leaves.first()) } + 1).mod(leaves.size)]
}

/** The leaf before [active] in this panel's tree, the last one before the first. */
fun SplitPanelEntity.findPreviousLeaf(active: LayoutEntity?): TabGroupEntity {
  val leaves = rootSplitPanel().leaves()
  // Null active gives the last leaf; an index of -1 is taken as 0, so it wraps to the last leaf,
  // as the first leaf does.
  val index = leaves.indexOfFirst { it.holds(active ?: return leaves.last()) }
  return leaves[(if (index < 0) 0 else index - 1).mod(leaves.size)]
}

/**
 * The leaf next to this panel's active leaf in [layout]'s direction, after it when [forward] (right or below), before
 * it otherwise (left or above); none at the edge of the tree.
 */
fun SplitPanelEntity.findNeighbourLeaf(layout: SplitLayout, forward: Boolean): TabGroupEntity? {
  // Starts at the active leaf of the whole tree and climbs panel by panel until one split along
  // layout has a part in that direction.
  var node: LayoutEntity = active ?: return null
  while (true) {
    val panel = node.parent as? SplitPanelEntity ?: return null
    val index = panel.splits.indexOf(node)
    val target = if (forward) index + 1 else index - 1
    // A panel split the other way, or with nothing beyond this part, is passed over and the search
    // goes up a level.
    if (panel.splitLayout == layout && panel.splits.size > 1 && target in panel.splits.indices) {
      val part = panel.splits[target]
      // Entering a nested part, moving forward lands on its first leaf and moving back on its
      // last.
      return when (part) {
        is TabGroupEntity -> part
        is SplitPanelEntity -> part.leaves().let { if (forward) it.firstOrNull() else it.lastOrNull() }
        else -> null
      }
    }
    // Stops at the topmost panel, so the search never leaves this window panel.
    if (panel == rootSplitPanel()) return null
    node = panel
  }
}

private fun ChangeScope.newTabGroup(): TabGroupEntity = new(TabGroupEntity)

/**
 * Splits [splitPanel] in [layout] and returns the new, empty tab group: an unsplit panel gets it as its [newPart]; in
 * a split panel, its [sourcePart] is split in two, the new group as the [newPart] of that split.
 */
fun ChangeScope.openNewSplit(splitPanel: SplitPanelEntity, layout: SplitLayout, sourcePart: SplitPart, newPart: SplitPart): TabGroupEntity {
  val group = newTabGroup()
  // An unsplit panel takes the group directly; clearing the ratio gives the two parts half each.
  if (splitPanel.splits.size <= 1) {
    splitPanel[SplitPanelEntity.splitLayoutAttr] = layout
    splitPanel[SplitPanelEntity.lastSplitRatioAttr] = null
    // FIRST puts the new group before the existing part, anything else after it.
    attach(splitPanel, group, if (newPart == SplitPart.FIRST) 0 else -1)
    return group
  }
  val index = if (sourcePart == SplitPart.FIRST) 0 else splitPanel.splits.lastIndex
  val source = splitPanel.splits[index]
  val nested = new(SplitPanelEntity) {
    it[SplitPanelEntity.visibleAttr] = true
    it[SplitPanelEntity.splitLayoutAttr] = layout
  }
  // The nested panel takes the source's slot; attaching the source to it then takes the source out
  // of the outer panel.
  attach(splitPanel, nested, index)
  attach(nested, source)
  attach(nested, group, if (newPart == SplitPart.FIRST) 0 else -1)
  return group
}

/** How many leaves stand in a row along [layout] in [node]. */
private fun LayoutEntity.span(layout: SplitLayout): Int = when {
  // A leaf, or an empty panel, counts as one.
  this !is SplitPanelEntity || splits.isEmpty() -> 1
  // Along the layout, parts add up; across it, the widest part counts. A horizontal split of a
  // leaf and a vertical pair spans 2 either way.
  splitLayout == layout -> splits.sumOf { it.span(layout) }
  else -> splits.maxOf { it.span(layout) }
}

/**
 * Tidies the tree under [root]: a nested panel left with one part gives way to that part, and the splits in [layout]
 * share their length so that the leaves in a row along it are alike, throughout the tree or, with [onlyAround], along
 * the row of [tabGroup] only.
 */
fun ChangeScope.normalizeSplits(root: SplitPanelEntity, layout: SplitLayout, tabGroup: TabGroupEntity, onlyAround: Boolean) {
  // Children go first, so a chain of one-part panels collapses from the bottom; the root itself is
  // never replaced.
  fun collapse(panel: SplitPanelEntity) {
    panel.splits.filterIsInstance<SplitPanelEntity>().forEach(::collapse)
    val single = panel.splits.singleOrNull()
    val parent = panel.parent
    if (single != null && parent is SplitPanelEntity) {
      val index = parent.splits.indexOf(panel)
      attach(parent, single, index)
      detach(panel)
      delete(panel)
    }
  }
  collapse(root)
  fun equalize(panel: SplitPanelEntity) {
    panel.splits.filterIsInstance<SplitPanelEntity>().forEach(::equalize)
    if (panel.splits.size != 2 || panel.splitLayout != layout) return
    // With onlyAround, only panels holding tabGroup get a new ratio; all others keep theirs.
    if (onlyAround && !panel.holds(tabGroup)) return
    val (first, second) = panel.splits
    val firstSpan = first.span(layout)
    // The first part's share of the leaves: spans 1 and 2 give 1/3, so all three leaves get the
    // same length.
    panel[SplitPanelEntity.lastSplitRatioAttr] = firstSpan.toFloat() / (firstSpan + second.span(layout))
  }
  equalize(root)
}

private fun ChangeScope.deleteSubtree(node: LayoutEntity) {
  for (child in node.children) deleteSubtree(child)
  // Children before parents; tabs go through deleteTab, other nodes are deleted outright.
  if (node is TabEntity) deleteTab(node) else delete(node)
}

/**
 * Closes this part of [splitPanel] with what is left in it; the panel takes over the parts of a nested panel that is
 * left alone in it, and a nested panel with one part left gives way to that part.
 */
fun LayoutEntity.closeSplit(splitPanel: SplitPanelEntity) {
  with(currentChangeScope()) {
    // Detached first, so the panel's parts no longer include this part when it is deleted.
    detach(this@closeSplit)
    deleteSubtree(this@closeSplit)
    // Cleared so the parts left share the panel evenly.
    splitPanel[SplitPanelEntity.lastSplitRatioAttr] = null
    // With no part or several left, the panel stays as it is.
    val single = splitPanel.splits.singleOrNull() ?: return
    val parent = splitPanel.parent
    if (parent is SplitPanelEntity) {
      // A nested panel left with one part is replaced by that part at its own place in the parent.
      attach(parent, single, parent.splits.indexOf(splitPanel))
      detach(splitPanel)
      delete(splitPanel)
    }
    else if (single is SplitPanelEntity) {
      // A topmost panel is never replaced, so it takes over the layout, ratio and parts of the
      // nested panel it is left with.
      splitPanel[SplitPanelEntity.splitLayoutAttr] = single.splitLayout
      splitPanel[SplitPanelEntity.lastSplitRatioAttr] = single.lastSplitRatio
      for (part in single.splits) attach(splitPanel, part)
      detach(single)
      delete(single)
    }
  }
}
