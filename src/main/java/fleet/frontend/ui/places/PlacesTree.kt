/*
 * Builds and draws the tree of a places collection. buildPlacesTree walks each place down one
 * Group per grouping key, with the outermost rule first, and ends it in a Usage leaf. It then
 * turns the Group tree into Nodes and builds them with no active filters. Usage is the leaf node:
 * it draws its snippet in a row from PlacesTreeItemDecoration, sorts by offset and navigates to
 * its file and offset. The remaining functions and classes are row pieces and per-row closures
 * used to make tree items.
 */
package fleet.frontend.ui.places

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import fleet.api.FileAddress
import fleet.common.places.Place
import fleet.common.places.PlaceEntity
import fleet.common.places.PlacesFilterEntity
import fleet.common.places.fileAddress
import fleet.compose.foundation.FocusDataContext
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.UiText
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.windowEntity
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.FileViewLocation
import fleet.frontend.navigation.NavigationCaretPosition
import fleet.frontend.navigation.fileViewId
import fleet.frontend.navigation.navigationLocation
import fleet.frontend.places.GroupingRule
import fleet.frontend.places.NodeWithMetrics
import fleet.frontend.places.PlacesTreeMetricsKey
import fleet.frontend.places.PlacesTreeNode
import fleet.frontend.places.PlacesTreeNodeBuilder
import fleet.frontend.places.toTreeItem
import fleet.kernel.plugins.PluginScope
import fleet.navigation.common.api.ViewLocation
import fleet.util.openmap.BoundedOpenMap
import fleet.util.openmap.Key
import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentSetOf
import kotlinx.collections.immutable.toPersistentMap
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.NoriaBoxScope
import noria.model.ActionContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts

/** The number of files under a node. */
val PlacesTreeFilesMetrics: Key<Long, PlacesTreeMetricsKey> = Key("places.files")

/** A row of a places tree: a chevron that folds it when [isExpandable], then [rowScopeContent] in the row's colours. */
@Composable
fun BoxScope.PlacesTreeItemDecoration(path: TreePath,
                                      opts: TreeItemOpts,
                                      itemCellColors: (NoriaContext, ItemOpts) -> ItemCellColors,
                                      isExpandable: Boolean = true,
                                      rowScopeContent: @Composable RowScope.(TreePath, TreeItemOpts, ItemCellColors) -> Unit) {
  // Colours come from the row's options, so they follow the row's state, such as selection.
  val colors = itemCellColors(NoriaContext(currentComposer), opts)
  Row(Modifier.fillMaxWidth().background(colors.background).padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
    // The 16 dp box stays even when the row cannot expand, so leaf rows keep the same indent as
    // expandable ones. Clicks on it toggle only when isExpandable.
    Box(Modifier.width(16.dp).clickable(enabled = isExpandable) { opts.toggle() }, contentAlignment = Alignment.Center) {
      // The glyph shows the current state: one for expanded and another for collapsed.
      if (isExpandable) UiText(if (opts.expanded) "\u25BE" else "\u25B8", colors.secondaryText)
    }
    // The content gets the same colours as the row, so its text matches the row background.
    rowScopeContent(path, opts, colors)
  }
}

/** The count [text] at the end of a row. */
@Composable
fun BoxScope.BadgeBox(text: String, itemCellColors: (NoriaContext, ItemOpts) -> ItemCellColors, backgroundColor: Color, opts: TreeItemOpts) {
  val colors = itemCellColors(NoriaContext(currentComposer), opts)
  // The badge sits at the end of the row with 8 dp to spare on the right, on a rounded pill of
  // backgroundColor.
  Box(Modifier.align(Alignment.CenterEnd).padding(end = 8.dp).background(backgroundColor, RoundedCornerShape(8.dp))
        .padding(horizontal = 6.dp)) {
    UiText(AnnotatedString(text), color = colors.secondaryText)
  }
}

/**
 * Draws nothing, for any path and options.
 */
internal val RootToTreeItemClosure: @Composable (TreePath, TreeItemOpts) -> Unit = { _, _ -> }

internal fun UsageTypeToTreeItemClosure(itemCellColors: (NoriaContext, ItemOpts) -> ItemCellColors,
                                        usageType: UsageType,
                                        backgroundColor: Color): @Composable (TreePath, TreeItemOpts) -> Unit = { path, opts ->
  Box(propagateMinConstraints = true) {
    // propagateMinConstraints makes the box pass its minimum size on to the content. The content
    // runs in a Noria box scope made from the current composer and this box.
    UsageTypeToTreeItemClosure1x1(path, opts, itemCellColors, usageType, backgroundColor)(NoriaBoxScope(currentComposer, this))
  }
}

internal class UsageTypeToTreeItemClosure1x1x1(private val itemCellColors: (NoriaContext, ItemOpts) -> ItemCellColors)
  : (NoriaContext, ItemOpts) -> ItemCellColors {
  /**
   * Passes the context and options through unchanged, so the colours are exactly those of
   * itemCellColors.
   */
  override fun invoke(context: NoriaContext, opts: ItemOpts): ItemCellColors = itemCellColors(context, opts)
}

/** The focus data of a file row: the file, for the actions on it. */
internal class FileToTreeItemClosure1x1x1(private val opts: TreeItemOpts, private val fileAddress: FileAddress) : (FocusDataContext) -> Unit {
  override fun invoke(context: FocusDataContext) {
    // Only a selected row contributes its file; an unselected row leaves the focus data as it is.
    if (opts.selected) context.put(FleetDataKeys.files, listOf(ContextFile(fileAddress)))
  }
}

/** A found place: its line in a file; it leads to [offset] there. */
internal data class Usage(val place: Place, val offset: Long?, val snippet: String, private val pluginScope: PluginScope) : PlacesTreeNode {
  /**
   * A usage stands for exactly one item.
   */
  override val itemsCount: Int get() = 1

  /**
   * The first argument is the offset as text, or 0 when the place has none. A usage has no
   * children, and its row shows the snippet without a chevron.
   */
  override fun toTreeItem(itemCellColors: NoriaContext.(ItemOpts) -> ItemCellColors,
                          backgroundColor: Color,
                          itemActionsRenderFn: NoriaContext.(PlaceEntity, TreePath, TreeItemOpts) -> Unit): TreeItem<PlacesTreeNode> =
    toTreeItem("${offset ?: 0}", emptyList(), null, true, itemCellColors, backgroundColor, itemActionsRenderFn) { path, opts ->
      Box(propagateMinConstraints = true) {
        PlacesTreeItemDecoration(path, opts, itemCellColors, isExpandable = false) { _, _, colors -> UiText(snippet, colors.text) }
      }
    }

  /**
   * Usages sort by offset, with a null offset first: offsets 12, null, 5 sort as null, 5, 12. Any
   * other kind of node compares equal.
   */
  override fun compareTo(other: PlacesTreeNode): Int = if (other is Usage) compareValues(offset, other.offset) else 0

  override fun displayed(): Boolean = true

  /**
   * Returns false and does nothing when the place has no file. Otherwise navigation starts in
   * pluginScope and true is returned at once, before navigation runs. A preview neither takes
   * focus nor touches the workspace; an activation does both.
   */
  override fun navigate(actionContext: ActionContext, tabGroup: TabGroupEntity?, sourceLayoutEntity: LayoutEntity?, preview: Boolean): Boolean {
    val viewLocation = viewLocation() ?: return false
    pluginScope.launch {
      fleet.frontend.navigation.navigate(viewLocation, ShowOpts(focus = !preview, preview = preview, touchWorkspace = !preview, tabGroup = tabGroup,
                                                                sourceLayoutEntity = sourceLayoutEntity, windowEntity = actionContext.windowEntity))
    }
    return true
  }

  /**
   * Null when the place has no file address. Without an offset, the location carries no caret
   * list.
   */
  override fun viewLocation(): ViewLocation? = place.fileAddress?.let { file ->
    ViewLocation(fileViewId, FileViewLocation(file.navigationLocation(), offset?.let { listOf(NavigationCaretPosition.Offset(it)) }))
  }
}

/**
 * Wraps a ready Usage: build ignores the children and filters, and only pairs the usage with the
 * metrics it is given.
 */
private class UsageBuilder(private val usage: Usage) : PlacesTreeNodeBuilder {
  override fun build(children: List<PlacesTreeNode>,
                     childrenMetrics: BoundedOpenMap<PlacesTreeMetricsKey, Long>,
                     activeFilters: PersistentSet<PlacesFilterEntity>): NodeWithMetrics = NodeWithMetrics(usage, childrenMetrics)
}

/**
 * A node of the tree while it is being built. Children keep their insertion order, so groups and
 * usages appear in the order their places and keys were first met.
 */
private class Group(val builder: PlacesTreeNodeBuilder) {
  val children = LinkedHashMap<Any, Group>()
  /**
   * Converts the group recursively into a Node with the same builder, keeping each child map key.
   */
  fun node(): Node = Node(builder, children.mapValues { it.value.node() }.toPersistentMap())
}

/** The tree of [places]: grouped by [rules], the rule of the highest priority outermost; its root node. */
internal suspend fun buildPlacesTree(places: List<PlaceEntity>, rules: List<GroupingRule<*>>, pluginScope: PluginScope): PlacesTreeNode? {
  // Every place hangs below this one root.
  val root = Group(RootBuilder)
  for (place in places) {
    var group = root
    // Higher priority comes first, so the first rule makes the outermost level. With priorities 2
    // and 1, a place goes root, then a group of rule 2, then a group of rule 1, then its usage.
    for (rule in rules.sortedByDescending { it.priority }) {
      // The cast lets keys of any type pass to calcGroupingKeys and createNodeBuilder; each rule
      // only ever gets back its own keys.
      @Suppress("UNCHECKED_CAST")
      rule as GroupingRule<Any?>
      // Each key of a rule goes one level deeper, so a rule returning keys a and b nests b under
      // a. The map key pairs rule and key, so equal keys of different rules make separate groups.
      // A group is made once and reused by later places with the same chain.
      for (key in rule.calcGroupingKeys(place)) group = group.children.getOrPut(rule to key) { Group(rule.createNodeBuilder(key)) }
    }
    // The leaf is keyed by the place entity, so a place listed twice keeps only its last usage.
    group.children[place] = Group(UsageBuilder(Usage(place.place, place.offset, place.snippet, pluginScope)))
  }
  // Null when the build of the whole tree yields nothing; no filters are active for this tree.
  return root.node().build(persistentSetOf())?.node
}
