/*
 * Passes each window event through letIfIs with the WindowEvent.KeyboardInput kind to a
 * CloseButtonKeyLambda bound to the shared close-button flag.
 */
package fleet.frontend.ui.tabs

import androidx.compose.runtime.MutableState
import noria.windowManagement.api.Event
import noria.windowManagement.api.EventHandlerResult
import noria.windowManagement.api.letIfIs
import noria.windowManagement.extensions.WindowEvent

internal class KeyboardInputEventHandler(
  private val alwaysShowCloseButton: MutableState<Boolean>
) : (Event<out WindowEvent>) -> EventHandlerResult {

  override fun invoke(event: Event<out WindowEvent>): EventHandlerResult {
    event
      .letIfIs(
        WindowEvent.KeyboardInput,
        CloseButtonKeyLambda(alwaysShowCloseButton = alwaysShowCloseButton))
    // Always reports Unhandled, whatever the lambda did, so the event is never claimed here.
    return EventHandlerResult.Unhandled
  }
}
