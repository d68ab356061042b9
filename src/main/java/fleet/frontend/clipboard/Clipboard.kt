package fleet.frontend.clipboard

import noria.windowManagement.api.WindowManager
import java.awt.datatransfer.StringSelection

/** Puts [text] on the clipboard that the windows of [windowManager] share. */
fun putToClipboard(windowManager: WindowManager, text: String) {
  val selection = StringSelection(text)
  // StringSelection is its own ClipboardOwner, so it is passed as both the contents and the owner.
  windowManager.clipboard.setContents(selection, selection)
}
