/*
 * Represents a group of places that share one access string, with the item count summed from its
 * children. It becomes a tree item whose id is the access string prefixed with "Access#". Its row
 * is drawn by a closure that gets the item colors, this node and the background.
 */
package fleet.frontend.ui.places

import androidx.compose.ui.graphics.Color
import fleet.common.places.PlaceEntity
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.frontend.places.PlacesTreeNode
import fleet.frontend.places.toTreeItem
import fleet.util.bifurcan.List
import noria.NoriaContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts

internal data class UsageType(
    val access: String,
    val children: List<PlacesTreeNode>,
) : PlacesTreeNode {
    val priority = 4L
    /**
     * For example, children with 2 and 3 items give 5.
     */
    override val itemsCount: Int = children.sumOf { it.itemsCount }

    override fun toTreeItem(
        itemCellColors: (NoriaContext, ItemOpts) -> ItemCellColors,
        backgroundColor: Color,
        itemActionsRenderFn: (NoriaContext, PlaceEntity, TreePath, TreeItemOpts) -> Unit,
    ): TreeItem<PlacesTreeNode> = toTreeItem(
        id = "Access#${access}",
        children = children,
        itemCellColors = itemCellColors,
        backgroundColor = backgroundColor,
        itemActionsRenderFn = itemActionsRenderFn,
        boxContentRender = UsageTypeToTreeItemClosure(itemCellColors, this, backgroundColor),
    )


    /**
     * Orders two groups alphabetically by access string, so "read" comes before "write". Against
     * any other node kind it reports 0, meaning equal.
     */
    override fun compareTo(other: PlacesTreeNode): Int = when (other) {
        is UsageType -> access.compareTo(other.access)
        else -> 0
    }

    /**
     * Shown only while at least one child is displayed.
     */
    override fun displayed(): Boolean = children.any(PlacesTreeNode::displayed)
}
