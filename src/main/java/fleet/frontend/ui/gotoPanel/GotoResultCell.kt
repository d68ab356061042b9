/*
 * Renders one goto result as a vertically centered row, passing every argument unchanged to
 * GotoResultRowContent, which lays out the icon, the highlighted name, the tail text and the
 * trailing decoration.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import fleet.compose.theme.components.ItemCellColors
import noria.ui.components.list.ListItemOpts

@Suppress("FunctionName")
@Composable
internal fun <T> RowScope.GotoResultCell(
  colors: ItemCellColors,
  provider: GotoProviderWithSeparatedGroups<T>,
  item: T,
  matcher: GotoMatcher,
  opts: ListItemOpts,
  listItem: GotoProviderWithSeparatedGroupsItem?,
) {
  Row(verticalAlignment = Alignment.CenterVertically) {
    GotoResultRowContent(provider, item, colors, matcher, opts, listItem)
  }
}
