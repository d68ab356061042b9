package fleet.frontend.ui.previews

import fleet.api.FileAddress
import noria.windowManagement.api.FileManager
import java.nio.file.Path

/** "Open in <file manager>": shows the file there. */
internal class BinaryFileLayoutViewBinaryEditorLayoutEntityViewClosure1x1x1x2(private val fileManager: FileManager, private val fileAddress: FileAddress) : () -> Unit {
  /**
   * The address's path is used as a local path.
   */
  override fun invoke() = fileManager.reveal(Path.of(fileAddress.path.path))
}
