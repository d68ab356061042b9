/*
 * Writes each window keyboard event into a shared MutableState<Boolean>, so anything observing
 * that state sees the outcome of the latest key event.
 */
package fleet.frontend.ui.tabs

import androidx.compose.runtime.MutableState

import fleet.util.Os

import noria.windowManagement.api.ElementState
import noria.windowManagement.api.Event
import noria.windowManagement.extensions.Keys
import noria.windowManagement.extensions.WindowEvent
import noria.windowManagement.extensions.key
import noria.windowManagement.extensions.windowKeyboardInputState

/** The Cmd (macOS) or Ctrl key held shows every close button. */
internal class CloseButtonKeyLambda(
  val alwaysShowCloseButton: MutableState<Boolean>
) : Function1<Event<WindowEvent.KeyboardInput>, Unit> {
  override fun invoke(keyEvent: Event<WindowEvent.KeyboardInput>) {
    // Every key event overwrites the flag. It is true only for a press of the platform modifier
    // key, so releasing that key, or pressing any other key while holding it, sets the flag back
    // to false.
    alwaysShowCloseButton.value = keyEvent.windowKeyboardInputState == ElementState.Pressed && keyEvent.key == if (Os.INSTANCE.isMac) Keys.command else Keys.control
  }
}
