/*
 * Models the top of the places tree. It holds the sorted top-level nodes and totals their item
 * counts. It turns itself into a tree item with an empty id, and its children become the tree
 * items beneath it.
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

internal data class Root(val children: List<PlacesTreeNode> = emptyList()) : PlacesTreeNode {
    val priority = Long.MAX_VALUE
    /**
     * This is the sum over the children, so a root with no children counts 0.
     */
    override val itemsCount: Int = children.sumOf { it.itemsCount }

    /**
     * Returns false for an empty root, because any is false on an empty list.
     */
    override fun displayed(): Boolean = children.any(PlacesTreeNode::displayed)

    /**
     * Unlike the other nodes here, it passes show = false and a fixed render closure that holds no
     * per-node state.
     */
    override fun toTreeItem(
        itemCellColors: (NoriaContext, ItemOpts) -> ItemCellColors,
        backgroundColor: Color,
        itemActionsRenderFn: (NoriaContext, PlaceEntity, TreePath, TreeItemOpts) -> Unit,
    ): TreeItem<PlacesTreeNode> = toTreeItem(
        id = "",
        children = children,
        show = false,
        itemCellColors = itemCellColors,
        backgroundColor = backgroundColor,
        itemActionsRenderFn = itemActionsRenderFn,
        boxContentRender = RootToTreeItemClosure,
    )

    // The root always sorts after any other node
    override fun compareTo(other: PlacesTreeNode): Int = Int.MAX_VALUE
}
