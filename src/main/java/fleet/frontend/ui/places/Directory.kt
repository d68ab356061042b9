/*
 * A folder node in the places tree that holds a name, a file address and child nodes, and renders
 * itself as a tree item. The row shows a folder icon, the name with matched characters
 * highlighted, and a badge with the total count of items beneath it. Whether the folder is shown
 * depends on its children. Ordering is decided only between folders, by name.
 */
package fleet.frontend.ui.places

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import fleet.api.FileAddress
import fleet.common.places.PlaceEntity
import fleet.compose.foundation.focusData
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.frontend.icons.IconKeys
import fleet.frontend.places.PlacesTreeNode
import fleet.frontend.places.toTreeItem
import fleet.util.bifurcan.List

import noria.NoriaContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts

internal data class Directory(val name: String, val fileAddress: FileAddress, val children: List<PlacesTreeNode>) : PlacesTreeNode {
  val priority: Long = 3

  /**
   * Computed once, when the node is built, as the sum of the children's counts; children counting
   * 2 and 3 give a badge of 5.
   */
  override val itemsCount = children.sumOf { it.itemsCount }

  override fun toTreeItem(itemCellColors: NoriaContext.(cellOpts: ItemOpts) -> ItemCellColors,
                          backgroundColor: Color,
                          itemActionsRenderFn: NoriaContext.(PlaceEntity, TreePath, TreeItemOpts) -> Unit): TreeItem<PlacesTreeNode> {
    return toTreeItem(name, children, this.name,
                      itemCellColors = itemCellColors,
                      backgroundColor = backgroundColor,
                      itemActionsRenderFn = itemActionsRenderFn) { path, opts ->
      Box(Modifier.focusData { opts to this@Directory }, propagateMinConstraints = true) {
        PlacesTreeItemDecoration(path, opts, itemCellColors) { _, _, colors ->
          Icon(IconKeys.folder)
          // Highlights the parts of the name that match opts.matcher, drawn in the cell's text
          // color.
          UiText(buildStringWithMatcher(this@Directory.name, opts.matcher, color = colors.text),
                 textStyleKey = TextStyleKeys.default,
                 paragraphStyle = NoriaParagraphStyle.oneLine,
                 modifier = Modifier.padding(start = 4.dp))
        }
        // The badge shows the summed count from itemsCount, not the number of direct children.
        BadgeBox(itemsCount.toString(), itemCellColors, backgroundColor, opts)
      }
    }
  }

  override fun compareTo(other: PlacesTreeNode): Int {
    // Any node that is not a folder compares as equal, so only the order between two folders is
    // decided here.
    if (other !is Directory) return 0
    // Plain String comparison, which is case-sensitive: "Zeta" sorts before "alpha".
    return name.compareTo(other.name)
  }

  /**
   * A folder is shown only if at least one child is shown, so a folder with no children is hidden.
   */
  override fun displayed() = children.any { it.displayed() }
}
