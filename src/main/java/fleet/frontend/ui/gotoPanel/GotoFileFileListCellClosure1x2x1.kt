package fleet.frontend.ui.gotoPanel

import fleet.frontend.ui.PathPresentationOptions
import fleet.frontend.ui.presentablePath

/** The tooltip of a file row: the file's path, from the user's home. */
internal class GotoFileFileListCellClosure1x2x1(private val gotoFileItem: GotoFileItem) : () -> String? {
  /**
   * The tooltip is the full path shown from the user's home. A document shows its title and the
   * separator shows none.
   */
  override fun invoke(): String? = when (gotoFileItem) {
    is GotoFileItem.FileItem -> presentablePath(gotoFileItem.fileAddress.path.path, PathPresentationOptions.UserHomeRelative)
    is GotoFileItem.Document -> gotoFileItem.title
    GotoFileItem.Separator -> null
  }
}
