/*
 * Maps a list index to a list item for that recent tab, drawn by SwitcherTabRow. An index outside
 * recentsTabs throws.
 */
package fleet.frontend.ui.gotoPanel

import fleet.frontend.layout.TabEntity
import noria.ui.components.list.ListItem

internal class SwitcherResultContentListModelClosure1x2x2(private val recentsTabs: List<TabEntity>) : (Int) -> ListItem {
  override fun invoke(index: Int): ListItem {
    val tab = recentsTabs[index]
    return ListItem(tab, SwitcherTabRow(tab))
  }
}
