package fleet.frontend.clipboard

import noria.windowManagement.api.WindowManager
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

/** Puts [text] on the system clipboard that the windows of [windowManager] share. */
@Suppress("UNUSED_PARAMETER")
fun putToClipboard(windowManager: WindowManager, text: String) {
  val selection = StringSelection(text)
  Toolkit.getDefaultToolkit().systemClipboard.setContents(selection, selection)
}
