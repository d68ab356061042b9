package fleet.frontend.ui.previews

import fleet.api.FileAddress
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import noria.windowManagement.api.FileManager
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.io.path.name
import kotlin.io.path.nameWithoutExtension

/** "Download file": copies the file of another machine into the user's Downloads folder and shows it there. */
internal class BinaryFileLayoutViewBinaryEditorLayoutEntityViewClosure1x1x1x4(
  private val pluginScope: PluginScope,
  @Suppress("unused") private val window: WindowEntity,
  private val fileManager: FileManager,
  private val fileAddress: FileAddress,
) : () -> Unit {
  override fun invoke() {
    // The copy blocks, so it runs off the UI thread on the IO dispatcher.
    pluginScope.launch(Dispatchers.IO) {
      val source = Path.of(fileAddress.path.path)
      // createDirectories does nothing if the folder exists and fails only if it cannot be made.
      val downloads = Files.createDirectories(Path.of(System.getProperty("user.home"), "Downloads"))
      // a file of that name there already stays: the copy is then "name (1).ext", "name (2).ext" …
      val extension = source.extension.let { if (it.isEmpty()) "" else ".$it" }
      // Tries 0, 1, 2… in turn. Example: with report.bin taken, the copy is report (1).bin. A name
      // with no extension gets no dot: data (1).
      val target = generateSequence(0) { it + 1 }
        .map { downloads.resolve(if (it == 0) source.name else "${source.nameWithoutExtension} ($it)$extension") }.first { Files.notExists(it) }
      // Shows the copy, not the source, in the file manager.
      fileManager.reveal(Files.copy(source, target))
    }
  }
}
