package fleet.frontend.ui.previews

import fleet.api.FileAddress
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import noria.windowManagement.api.FileManager
import java.nio.file.Files
import java.nio.file.Path

/** "Download file": copies the file of another machine into the user's Downloads folder and shows it there. */
internal class BinaryFileLayoutViewBinaryEditorLayoutEntityViewClosure1x1x1x4(
  private val pluginScope: PluginScope,
  @Suppress("unused") private val window: WindowEntity,
  private val fileManager: FileManager,
  private val fileAddress: FileAddress,
) : () -> Unit {
  override fun invoke() {
    pluginScope.launch(Dispatchers.IO) {
      val source = Path.of(fileAddress.path.path)
      val target = Files.createDirectories(Path.of(System.getProperty("user.home"), "Downloads")).resolve(source.fileName)
      fileManager.reveal(Files.copy(source, target))
    }
  }
}
