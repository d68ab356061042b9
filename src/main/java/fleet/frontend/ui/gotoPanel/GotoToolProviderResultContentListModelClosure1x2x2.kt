/*
 * Draws one goto-panel list row for a tool-opening action: the icon from its default presentation,
 * its cleaned-up name with matcher highlighting, and an optional group title at the far right.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.TextMatching

import noria.NoriaContext
import noria.composable
import noria.noriaContext
import noria.model.ActionPresentation
import noria.model.defaultPresentation
import noria.ui.components.list.ListItemOpts

internal class GotoToolProviderResultContentListModelClosure1x2x2(private val toolItem: GotoToolItem, private val matcher: TextMatching.Matcher) : (NoriaContext, ListItemOpts) -> Unit {

  override operator fun invoke(listItem: NoriaContext, opts: ListItemOpts) {
      // The item must be a GotoToolItem.OpenToolAction, or this cast throws.
      val presentation: ActionPresentation = (toolItem as GotoToolItem.OpenToolAction).action.defaultPresentation

    listItem.composable { noriaContext().gotoPanelListCell(opts) { colors ->
      Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // When there is no icon, a 16dp spacer takes its place so names line up across rows.
            presentation.icon?.apply { Icon(this) } ?: Spacer(Modifier.width(16.dp))

            Spacer(Modifier.width(4.dp))

            // The matcher builds the styled name in the cell's text color, so query matches can be
            // marked.
            val text = cleanupToolActionName(presentation).buildStringWithMatcher(matcher, color = colors.text)
            UiText(text, style = TextStyleKeys.default, trim = Trim.Middle)

            (toolItem as GotoToolItem.OpenToolAction).groupTitle?.let { title ->
              Spacer(Modifier.weight(1f))
              // The weighted spacer before this line takes all free width, which pushes the title
              // to the right end. With no group title, neither the spacer nor the title is added.
              UiText(title, color = colors.secondaryText)
            }
          }
    } }
  }
}
