package fleet.frontend.ui.layout.window

import noria.windowManagement.api.Window
import noria.windowManagement.extensions.setCursorVisible

// the cursor hidden while typing comes back when the window's content goes
internal class WindowViewRealWindowClosure2x1x2(private val window: Window) : () -> Unit {
  /**
   * Shows the cursor whether or not it was hidden, so there is no state to check first.
   */
  override fun invoke() = window.setCursorVisible(true)
}
