/*
 * Renders the actions offered for a binary file whose loading ended with the given IOError.
 * Nothing is drawn for FileNotFound. Otherwise an "Open file anyway" link appears when the view
 * belongs to a tab, and it reopens the file through enforceOpenBinaryInEditor. When a file manager
 * is available, local files get links to the file manager and the associated application, and
 * remote files get a download link.
 */
package fleet.frontend.ui.previews

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.localFileManager
import androidx.compose.ui.unit.dp

import fleet.api.FileAddress
import fleet.api.IOError
import fleet.frontend.isOnLocalMachine
import fleet.frontend.layout.BinaryFileViewEntity
import fleet.frontend.layout.tab
import fleet.frontend.navigation.viewEntity
import fleet.frontend.ui.layout.window.localWindowEntity
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga

import noria.NoriaContext
import noria.composable
import noria.ui.text.Link
import noria.windowManagement.extensions.getDisplayName

internal class BinaryFileLayoutViewBinaryEditorLayoutEntityViewClosure1x1x1(private val error: IOError, val view: BinaryFileViewEntity, val fileAddress: FileAddress, val pluginScope: PluginScope) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    with(context) { composable {
      if (error !is IOError.FileNotFound) {
        // The link appears only when the view entity resolves and has a tab, which is captured for
        // the reopen.
        viewEntity(view)?.tab()?.let { tab ->
          Link("Open file anyway") {
            // enforceOpenBinaryInEditor suspends, so the click launches it as a saga from
            // pluginScope with the view.
            pluginScope.saga(view) {
              enforceOpenBinaryInEditor(view.originalNavigationParameters, tab)
            }
          }
        }
        val fileManager = getCurrent(localFileManager)
        // Without a file manager none of the file manager, associated application or download
        // links are drawn.
        if (fileManager != null) {
          Spacer(Modifier.height(4.dp))
          if (isOnLocalMachine(fileAddress)) {
            Link("Open in ${getDisplayName(fileManager)}",
                 onClick = BinaryFileLayoutViewBinaryEditorLayoutEntityViewClosure1x1x1x2(fileManager, fileAddress))
            Spacer(Modifier.height(4.dp))
            Link("Open in associated application",
                 onClick = BinaryFileLayoutViewBinaryEditorLayoutEntityViewClosure1x1x1x3(fileManager, fileAddress))
          }
          else {
            // The download handler also takes the current window entity and the plugin scope,
            // unlike the local links.
            Link("Download file",
                 onClick = BinaryFileLayoutViewBinaryEditorLayoutEntityViewClosure1x1x1x4(pluginScope, getCurrent(localWindowEntity), fileManager, fileAddress))
          }
        }
      }
    } }
  }
}
