// Stand-in for noria.windowManagement's thread check: whether the caller runs on the UI (AWT event) thread.
package noria.windowManagement.extensions

import noria.windowManagement.api.WindowManager

fun WindowManager.isDispatchThread(): Boolean = javax.swing.SwingUtilities.isEventDispatchThread()
