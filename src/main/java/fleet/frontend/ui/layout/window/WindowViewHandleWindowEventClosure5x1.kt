/*
 * Stores a window's full-screen state: inside a change scope, it passes the event's full-screen
 * flag to updatePositionInfo for the captured window entity.
 */
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.ChangeScope

import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.updatePositionInfo

import noria.windowManagement.api.Event
import noria.windowManagement.extensions.WindowEvent
import noria.windowManagement.extensions.fullScreen

internal class WindowViewHandleWindowEventClosure5x1(
  private val windowEntity: WindowEntity,
  private val fullScreenChangedEvent: Event<WindowEvent.FullScreenChanged>,
) :
  (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    with(changeScope) {
      // Only fullScreen is named, so position and size are not part of this update.
      updatePositionInfo(
        windowEntity,
        fullScreen = fullScreenChangedEvent.fullScreen,
      )
    }
  }
}
