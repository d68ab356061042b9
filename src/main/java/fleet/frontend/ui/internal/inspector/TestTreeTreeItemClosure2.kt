/*
 * Renders one row of a test tree. A Data node shows its key and value, and its tooltip shows the
 * value. A Path node shows its last path element, or "Root" when the path is empty, and its
 * tooltip shows the whole path joined.
 */
package fleet.frontend.ui.internal.inspector

import androidx.compose.runtime.Composable
import fleet.compose.theme.components.withTooltip
import noria.NoriaContext
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemDecoration
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.tree.defaultTreeItemDecorationModifier

internal class TestTreeTreeItemClosure2(private val treeItem: TestTreeNode) : (NoriaContext, TreePath, TreeItemOpts) -> Unit {
  override fun invoke(context: NoriaContext, path: TreePath, itemOpts: TreeItemOpts) {
    context.TreeItemDecoration(
      path,
      itemOpts,
      TestTreeTreeItemClosure2x1,
      context.defaultTreeItemDecorationModifier(),
    ) { _, _, colors ->
      val (name, tooltipText) = when (treeItem) {
        is TestTreeNode.Data -> "[" + treeItem.testDataKey + "] -> [" + treeItem.value.toString() + "]" to treeItem.value.toString()
        is TestTreeNode.Path -> when (treeItem.pathAcc.isEmpty()) {
          // An empty path has no last element, so calling last() on it would throw; this branch
          // never calls it.
          true -> "Root" to treeItem.pathAcc.joinToString(transform = TestTreeTreeItemTooltipClosure2x2x1x1)
          else -> treeItem.pathAcc.last().toString() to treeItem.pathAcc.joinToString(transform = TestTreeTreeItemTooltipClosure2x2x1x1)
        }
      }
      // The decoration's colors and the chosen label go to a separate content renderer, which is
      // wrapped so that hovering shows tooltipText.
      withTooltip(tooltipText, content = TestTreeTreeItemClosure2x2x2(name, colors))
    }
  }
}
