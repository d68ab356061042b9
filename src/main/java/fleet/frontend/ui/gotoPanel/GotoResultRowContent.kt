/*
 * Lays out a goto result row from left to right: an optional icon or alignment indent, the item
 * name with matcher highlights, optional tail text with a tooltip, then a flexible gap and the
 * provider's decoration at the end. All text and the icon come from the provider, so this
 * composable only orders and spaces them.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.components.withTooltip
import fleet.compose.theme.keys.TextStyleKeys
import noria.ui.components.list.ListItemOpts
import noria.noriaContext
import noria.ui.core.boundary

@Suppress("FunctionName")
@Composable
internal fun <T> RowScope.GotoResultRowContent(
  provider: GotoProviderWithSeparatedGroups<T>,
  item: T,
  colors: ItemCellColors,
  matcher: GotoMatcher,
  opts: ListItemOpts,
  listItem: GotoProviderWithSeparatedGroupsItem?,
) {
  // A null icon falls through to the indent branch, but separators and providers that do not
  // indent get no leading space.
  val icon = provider.itemIcon(item)
  if (icon != null) {
    Icon(icon)
    Spacer(Modifier.width(4.dp))
  }
  else if (provider.indentItemsWithoutIcons && item !is GotoProviderWithSeparatedGroupsItem.Separator) {
    // keeps the name aligned with items that do have an icon
    Spacer(Modifier.width(16.dp))
    // Together these two spacers give a 20dp indent in place of the icon and its gap.
    Spacer(Modifier.width(4.dp))
  }
  UiText(buildStringWithMatcher(provider.itemName(item), matcher.toMatcher(), color = colors.text), style = TextStyleKeys.Default, trimming = Trim.Middle)
  provider.tailText(item)?.let { tailText ->
    Spacer(Modifier.width(4.dp))
    withTooltip(provider.tailTooltip(item)) {
      UiText(buildStringWithMatcher(tailText, matcher.toMatcher(), color = colors.text), trimming = Trim.Middle)
    }
  }
  Spacer(Modifier.width(12.dp))
  // The weighted spacer takes the leftover width, which pushes the decoration to the row's
  // trailing edge.
  Spacer(modifier = Modifier.weight(1f))
  noriaContext().boundary {
    with(provider) { itemDecoration(item, listItem, opts, colors) }
  }
}
