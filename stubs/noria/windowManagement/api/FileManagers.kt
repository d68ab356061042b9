// Stand-in for noria.windowManagement's file manager: the desktop's file manager and the applications files are associated with.
package noria.windowManagement.api

import java.awt.Desktop
import java.nio.file.Path

/** Shows files in the desktop's file manager and opens them in the applications they are associated with. */
class FileManager(private val desktop: Desktop) {
  /** Shows [path] in the file manager: selected where it can, else its folder. */
  fun reveal(path: Path) {
    if (desktop.isSupported(Desktop.Action.BROWSE_FILE_DIR)) desktop.browseFileDirectory(path.toFile()) else desktop.open(path.parent.toFile())
  }

  fun openWithAssociatedApplication(path: Path) = desktop.open(path.toFile())
}
