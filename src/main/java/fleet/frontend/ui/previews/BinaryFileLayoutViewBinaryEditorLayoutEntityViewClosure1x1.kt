/*
 * Draws the content of a binary-file view. Each run opens the file and at once closes it, to see
 * whether it can be read. It then shows an error view with the resulting message and a content
 * builder for the file.
 */
package fleet.frontend.ui.previews

import fleet.api.IOError
import fleet.frontend.layout.BinaryFileViewEntity
import fleet.frontend.ui.navigation.errorViewView
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.composable
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

/** The content of a binary-file view: why the file is not shown (binary, or unreadable), with the links of [BinaryFileLayoutViewBinaryEditorLayoutEntityViewClosure1x1x1]. */
internal class BinaryFileLayoutViewBinaryEditorLayoutEntityViewClosure1x1(private val view: BinaryFileViewEntity, private val pluginScope: PluginScope) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    with(context) {
      val fileAddress = view.fileAddress
      // If opening succeeds, the message says the file is binary or in an unsupported encoding; an
      // IOException instead gives the message of that error.
      val error = try {
        Files.newInputStream(Path.of(fileAddress.path.path)).close()
        IOError.Other("Binary file or unsupported encoding")
      }
      catch (e: IOException) {
        IOError.of(e)
      }
      composable {
        errorViewView(errorMessage = error.message,
                      contentBuilder = BinaryFileLayoutViewBinaryEditorLayoutEntityViewClosure1x1x1(error, view, fileAddress, pluginScope))
      }
    }
  }
}
