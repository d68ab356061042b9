// Stand-in for noria.windowManagement.extensions' keys: the keys of keyboard input events, and what an event says.
package noria.windowManagement.extensions

import noria.windowManagement.api.ElementState
import noria.windowManagement.api.Event
import java.awt.event.KeyEvent

/** A key of the keyboard, by its AWT virtual key code. */
data class LogicalKey(val code: Int) {
  override fun toString(): String = KeyEvent.getKeyText(code)
}

object Keys {
  val control: LogicalKey = LogicalKey(KeyEvent.VK_CONTROL)
  val command: LogicalKey = LogicalKey(KeyEvent.VK_META)
  val shift: LogicalKey = LogicalKey(KeyEvent.VK_SHIFT)
  val alt: LogicalKey = LogicalKey(KeyEvent.VK_ALT)
}

val Event<WindowEvent.KeyboardInput>.key: LogicalKey get() = data.key
val Event<WindowEvent.KeyboardInput>.windowKeyboardInputState: ElementState get() = data.state
