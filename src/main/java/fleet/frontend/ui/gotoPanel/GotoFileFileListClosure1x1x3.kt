/*
 * Renders one goto-file list row, choosing the cell by the item's kind.
 */
package fleet.frontend.ui.gotoPanel

import noria.NoriaContext
import noria.ui.components.list.ListItemOpts

internal class GotoFileFileListClosure1x1x3(private val matcher: GotoMatcher) : (NoriaContext, GotoFileItem, ListItemOpts) -> Unit {
  override fun invoke(noriaContext: NoriaContext, item: GotoFileItem, opts: ListItemOpts) {
    // File and document items share the highlighting cell and matcher; separators ignore opts and
    // the matcher.
    when (item) {
      is GotoFileItem.FileItem -> fileListCell(noriaContext, item, opts, matcher)
      is GotoFileItem.Document -> fileListCell(noriaContext, item, opts, matcher)
      is GotoFileItem.Separator -> gotoPanelResultListSeparator(noriaContext)
    }
  }
}
