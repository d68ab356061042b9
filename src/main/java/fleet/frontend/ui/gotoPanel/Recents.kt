/*
 * Builds the recent-files list from recent navigations, turning each into a file item or a
 * document item. An item is marked active when its key equals that of the realized tab active in
 * the last focused window's last focused tab group. Items are then filtered by the matcher and
 * sorted by descending matching degree.
 */
package fleet.frontend.ui.gotoPanel

import fleet.common.document.DocumentEntity
import fleet.common.document.scratch
import fleet.common.fs.relativePath
import fleet.frontend.layout.TabContent
import fleet.frontend.layout.lastFocusedWindowLayoutOrNull
import fleet.frontend.navigation.EditorNavigationParameters
import fleet.frontend.navigation.NavigationCaretPosition
import fleet.frontend.navigation.NavigationParameters
import fleet.frontend.navigation.RecentNavigationKey
import fleet.frontend.navigation.getRecentNavigations
import fleet.frontend.navigation.recentNavigationKey
import fleet.kernel.byUidOrNull

fun getRecentFiles(matcher: GotoMatcher): List<GotoFileItem> {
  // This is null when there is no focused layout, tab group or active tab, or when the tab is not
  // realized, and in that case no item is marked active.
  val activeKey =
    lastFocusedWindowLayoutOrNull()
      ?.lastFocusedTabGroup
      ?.active
      ?.let { (it.content as? TabContent.Realized)?.viewEntity?.recentNavigationKey() }

  // The offset is the first Offset caret position, or null if there is none, and only address
  // items use it.
  return getRecentNavigations().mapNotNull { recentNavigation ->
    val offset =
      recentNavigation.navigationParameters.data[EditorNavigationParameters.navigationCaretPositions]
        ?.filterIsInstance<NavigationCaretPosition.Offset>()?.firstOrNull()?.offset

    when (val key = recentNavigation.key) {
      is RecentNavigationKey.Address -> {
        GotoFileItem.FileItem(
          fileName = recentNavigation.title,
          fileAddress = key.fileAddress,
          relativePath = key.fileAddress.relativePath(false),
          offset = offset,
          isActive = activeKey == key
        )
      }
      is RecentNavigationKey.Document -> {
        // Documents whose id no longer resolves are dropped. The title falls back from the editor
        // title to the scratch title and then to the navigation title.
        byUidOrNull<DocumentEntity>(key.documentId)?.let { document ->
          // prefer editor title, over document title
          val title = recentNavigation.navigationParameters.data[NavigationParameters.editorTitle]  ?: (document.scratch?.title ?: recentNavigation.title)
          GotoFileItem.Document(
            documentId = key.documentId,
            title = title,
            isActive = activeKey == key
          )
        }
      }
    }
  }.filter { item ->
    when (item) {
      is GotoFileItem.FileItem -> matcher.matches(fileName = item.fileName)
      is GotoFileItem.Document -> matcher.matches(fileName = item.fileName)
      else -> false
    }
  }.sortedByDescending { item -> matcher.matchingDegree(fileName = item.fileName()) }.toList()
}
