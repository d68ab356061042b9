// Stand-in for the product Compose's local file manager: the desktop's, none where the desktop cannot open files.
package androidx.compose.ui.platform

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import noria.windowManagement.api.FileManager
import java.awt.Desktop
import java.awt.GraphicsEnvironment

val localFileManager: ProvidableCompositionLocal<FileManager?> = staticCompositionLocalOf {
  if (GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) null
  else FileManager(Desktop.getDesktop())
}
