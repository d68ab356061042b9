/*
 * Presenter for a window action: it is enabled only when the window is not minimized, and on macOS
 * also not full screen; only then is a callback bound to that window registered.
 */
package fleet.frontend.ui.layout.window

import fleet.util.Os
import noria.model.PresenterScope
import noria.model.Requirement
import noria.windowManagement.api.Window
import noria.windowManagement.extensions.fullScreen
import noria.windowManagement.extensions.minimized

internal class WindowUIActionsWindowUIActionsClosure2x1(private val windowActionKey: Requirement<Window>): (PresenterScope) -> Unit {

  override fun invoke(scope: PresenterScope) {
    val window = scope.getValue(windowActionKey)
    val enabled = if (Os.INSTANCE.isMac) !window.fullScreen && !window.minimized else !window.minimized
    if (!enabled) return
    scope.callback(WindowUIActionsWindowUIActionsClosure2x1x1(window))
  }
}
