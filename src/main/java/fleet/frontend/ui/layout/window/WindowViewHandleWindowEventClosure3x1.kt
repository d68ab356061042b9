/*
 * Records a window move in the database: inside a change scope, it stores the new position from
 * the move event as an offset from the origin of the window's screen, together with that screen's
 * name.
 */
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.ChangeScope

import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.updatePositionInfo

import noria.windowManagement.api.Event
import noria.windowManagement.api.Point
import noria.windowManagement.api.Window
import noria.windowManagement.extensions.WindowEvent
import noria.windowManagement.extensions.minus
import noria.windowManagement.extensions.name
import noria.windowManagement.extensions.position
import noria.windowManagement.extensions.screen
import noria.windowManagement.extensions.windowMovedPosition

internal class WindowViewHandleWindowEventClosure3x1(
  private val windowEntity: WindowEntity,
  private val movedEvent: Event<WindowEvent.Moved>,
  private val window: Window,
) : (ChangeScope) -> Unit {
  /**
   * The screen is read from the window when this runs, not from the event. The event's x and y are
   * copied into a new Point before the screen origin is subtracted. For example, a move to (1950,
   * 100) on a screen whose origin is (1920, 0) stores (30, 100).
   */
  override fun invoke(changeScope: ChangeScope) {
    with(changeScope) {
      // Stored position is relative to the origin of the window's screen
      updatePositionInfo(
        windowEntity,
        Point(
          movedEvent.windowMovedPosition.x,
          movedEvent.windowMovedPosition.y
        ).minus(window.screen.position),
        window.screen.name
      )
    }
  }
}
