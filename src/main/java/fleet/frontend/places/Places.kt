package fleet.frontend.places

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import fleet.common.places.Place
import fleet.common.places.PlaceEntity
import fleet.common.places.PlacesFilterEntity
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.navigation.common.api.ViewLocation
import fleet.util.openmap.BoundedOpenMap
import kotlinx.collections.immutable.PersistentSet
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts

/** Groups places: the keys of the groups a place is in (outer ones first), and the builder of a group's node. */
interface GroupingRule<K> {
  /** Rules of a higher priority group the places outside those of a lower one. */
  val priority: Long
  suspend fun calcGroupingKeys(place: PlaceEntity): List<K>
  fun createNodeBuilder(key: K): PlacesTreeNodeBuilder
}

/** A grouping rule the user turns on and off by its [presentation]. */
interface PresentableGroupingRule<K> : GroupingRule<K> {
  val presentation: String
}

/** The domain of the counts a places tree keeps per node. */
interface PlacesTreeMetricsKey

/** A node of a places tree: its row, how many places it holds, where it leads. */
interface PlacesTreeNode : Comparable<PlacesTreeNode> {
  val itemsCount: Int

  fun toTreeItem(itemCellColors: NoriaContext.(ItemOpts) -> ItemCellColors,
                 backgroundColor: Color,
                 itemActionsRenderFn: NoriaContext.(PlaceEntity, TreePath, TreeItemOpts) -> Unit): TreeItem<PlacesTreeNode>

  /**
   * Nodes returning false are left out of their parent's tree item children, though they stay in
   * the children list passed to toTreeItem.
   */
  fun displayed(): Boolean

  /** Opens the place of this node in [tabGroup] (as a preview tab with [preview]); false when it leads nowhere. */
  fun navigate(actionContext: ActionContext, tabGroup: TabGroupEntity?, sourceLayoutEntity: LayoutEntity?, preview: Boolean): Boolean = false

  /**
   * Null for a node with no location to show in a view.
   */
  fun viewLocation(): ViewLocation? = null
}

/** Builds the node of a group from the nodes of its children; null leaves the group out. */
interface PlacesTreeNodeBuilder {
  fun build(children: List<PlacesTreeNode>,
            childrenMetrics: BoundedOpenMap<PlacesTreeMetricsKey, Long>,
            activeFilters: PersistentSet<PlacesFilterEntity>): NodeWithMetrics?
}

/**
 * A built node paired with its counts for each PlacesTreeMetricsKey.
 */
data class NodeWithMetrics(val node: PlacesTreeNode, val metrics: BoundedOpenMap<PlacesTreeMetricsKey, Long>)

/**
 * Orders by each node's compareTo. sortedWith is stable, so nodes that compare equal keep their
 * order in the list.
 */
fun List<PlacesTreeNode>.sorted(): List<PlacesTreeNode> = sortedWith { a, b -> a.compareTo(b) }

/** The tree item of this node, [id] among its siblings, over the items of [children]; [boxContentRender] draws its row. */
fun PlacesTreeNode.toTreeItem(id: String,
                              children: List<PlacesTreeNode>,
                              title: String? = null,
                              show: Boolean = true,
                              itemCellColors: NoriaContext.(ItemOpts) -> ItemCellColors,
                              backgroundColor: Color,
                              itemActionsRenderFn: NoriaContext.(PlaceEntity, TreePath, TreeItemOpts) -> Unit,
                              boxContentRender: @Composable (TreePath, TreeItemOpts) -> Unit): TreeItem<PlacesTreeNode> =
  TreeItem(title?.let { "$id#$it" } ?: id, this,
           children.filter { it.displayed() }.map { it.toTreeItem(itemCellColors, backgroundColor, itemActionsRenderFn) },
           show, boxContentRender)

/**
 * The id is place.toString() joined to the title as "<place>#<title>": a place printing "a" with
 * the title "Src" gets the id "a#Src". Siblings whose places print alike need different titles to
 * get different ids.
 */
fun PlacesTreeNode.toTreeItem(place: Place,
                              children: List<PlacesTreeNode>,
                              title: String,
                              itemCellColors: NoriaContext.(ItemOpts) -> ItemCellColors,
                              backgroundColor: Color,
                              itemActionsRenderFn: NoriaContext.(PlaceEntity, TreePath, TreeItemOpts) -> Unit,
                              boxContentRender: @Composable (TreePath, TreeItemOpts) -> Unit): TreeItem<PlacesTreeNode> =
  toTreeItem(place.toString(), children, title, true, itemCellColors, backgroundColor, itemActionsRenderFn, boxContentRender)
