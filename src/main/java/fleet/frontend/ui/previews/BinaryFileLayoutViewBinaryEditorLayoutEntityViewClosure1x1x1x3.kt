package fleet.frontend.ui.previews

import fleet.api.FileAddress
import noria.windowManagement.api.FileManager
import java.nio.file.Path

/** "Open in associated application": opens the file in the application the desktop associates with it. */
internal class BinaryFileLayoutViewBinaryEditorLayoutEntityViewClosure1x1x1x3(private val fileManager: FileManager, private val fileAddress: FileAddress) : () -> Unit {
  /**
   * Uses the address's path as a local path; what opens depends on the desktop.
   */
  override fun invoke() = fileManager.openWithAssociatedApplication(Path.of(fileAddress.path.path))
}
