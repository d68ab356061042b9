// Stand-in for noria.ui.components.tree's row of an item: a leading decoration, then the item's content in the colours
// of its cell as its options say (the tree indents it).
package noria.ui.components.tree

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.popupItemCellColors
import noria.NoriaContext
import noria.NoriaRowScope
import noria.composable
import noria.model.components.TreePath

@Suppress("UnusedReceiverParameter")
fun NoriaContext.defaultTreeItemDecorationModifier(): Modifier = Modifier.fillMaxWidth().height(24.dp)

fun NoriaContext.TreeItemDecoration(path: TreePath, opts: TreeItemOpts, decoration: (NoriaContext) -> Unit, modifier: Modifier,
                                    content: NoriaRowScope.(TreePath, TreeItemOpts, ItemCellColors) -> Unit) {
  val colors = popupItemCellColors(opts)
  composable {
    Row(modifier.background(colors.background), verticalAlignment = Alignment.CenterVertically) {
      val row = NoriaRowScope(currentComposer, this)
      decoration(row)
      row.content(path, opts, colors)
    }
  }
}
