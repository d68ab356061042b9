/*
 * Turns a chosen goto-file item into a view location to navigate to, adding a caret at the
 * requested line when the result carries one.
 */
package fleet.frontend.ui.gotoPanel

import fleet.api.Location
import fleet.frontend.navigation.NavigationCaretPosition
import fleet.frontend.navigation.fileViewId
import fleet.frontend.navigation.toFileViewLocation
import fleet.navigation.common.api.ViewLocation
import noria.ClosureContext

internal class GotoFileFileListClosure1x1x6(private val result: GotoFileResult) : suspend (ClosureContext, GotoFileItem) -> ViewLocation? {
  override suspend fun invoke(closureContext: ClosureContext, gotoFileItem: GotoFileItem): ViewLocation? {
    // The line is shifted down by one, so 12 becomes LineColumn(11); no line means no caret
    // override.
    val caretPositions = result.line?.let {
      listOf(NavigationCaretPosition.LineColumn(it - 1L))
    }
    // Any other item, such as a separator, uses Location.Unknown.
    val frontendLocation = when (gotoFileItem) {
      is GotoFileItem.FileItem -> gotoFileItem.location().toFileViewLocation()
      is GotoFileItem.Document -> gotoFileItem.location().toFileViewLocation()
      else -> Location.Unknown.toFileViewLocation()
    }
    return frontendLocation?.let {
      if (caretPositions != null) {
        ViewLocation(fileViewId, it.copy(caretPositions = caretPositions))
      }
      else {
        ViewLocation(fileViewId, it)
      }
    }
  }
}
