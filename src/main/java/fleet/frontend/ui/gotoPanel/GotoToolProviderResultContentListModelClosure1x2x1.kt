/*
 * Draws one goto-panel list row for an active tool: the entity's icon, a small gap, then a
 * full-width row whose content comes from GotoToolProviderResultContentListModelClosure1x2x1x1x1.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.Icon
import fleet.compose.theme.text.TextMatching
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.icon

import noria.NoriaContext
import noria.composable
import noria.noriaContext
import noria.ui.components.list.ListItemOpts

internal class GotoToolProviderResultContentListModelClosure1x2x1(private val toolItem: GotoToolItem, private val matcher: TextMatching.Matcher) : (NoriaContext, ListItemOpts) -> Unit {

  override operator fun invoke(listItem: NoriaContext, opts: ListItemOpts) {
      // The item must be a GotoToolItem.ActiveTool, or this cast throws.
      val entity: ViewEntity<*> = (toolItem as GotoToolItem.ActiveTool).entity

    // The cell supplies colors for the inner content. When the entity has no icon, a 16dp spacer
    // takes its place so the text lines up with rows that show one.
    listItem.composable { noriaContext().gotoPanelListCell(opts) { colors ->
      entity.icon()?.apply { Icon(this) } ?: Spacer(Modifier.width(16.dp))

      Spacer(Modifier.width(4.dp))

      // The 4dp end padding keeps the content off the cell's right edge.
      Row(Modifier.fillMaxWidth().padding(end = 4.dp), verticalAlignment = Alignment.CenterVertically,
          content = { GotoToolProviderResultContentListModelClosure1x2x1x1x1(entity, colors, matcher, toolItem).invoke(this) })
    } }
  }
}
