/*
 * Applies a window resize to the database: inside a change scope, it passes the resize event's
 * size and maximized flag to updatePositionInfo for the captured window entity.
 */
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.ChangeScope

import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.updatePositionInfo

import noria.windowManagement.api.Event
import noria.windowManagement.extensions.WindowEvent
import noria.windowManagement.extensions.maximized
import noria.windowManagement.extensions.size

internal class WindowViewHandleWindowEventClosure4x1(
  private val windowEntity: WindowEntity,
  private val resizedEvent: Event<WindowEvent.Resized>,
) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    with(changeScope) {
      // No position or screen is passed, so this call carries only the resize data.
      updatePositionInfo(windowEntity, size = resizedEvent.size, maximized = resizedEvent.maximized)
    }
  }
}
