/*
 * Minimizes the native AWT window on the AWT event thread.
 */
package fleet.frontend.ui.layout.window

import noria.model.PerformScope
import noria.windowManagement.api.Window
import java.awt.EventQueue

/** Minimizes the window. */
internal class WindowUIActionsWindowUIActionsClosure2x1x1(private val window: Window) : (PerformScope) -> Unit {
  override fun invoke(scope: PerformScope) {
    // Without an AWT window, the action does nothing.
    val native = window.awtWindow ?: return
    EventQueue.invokeLater { native.isMinimized = true }
  }
}
