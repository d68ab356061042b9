package fleet.frontend.ui

import noria.model.ActionBuilder
import noria.model.Presenter
import java.awt.Robot
import java.awt.event.KeyEvent

/** Emoji & Symbols (macOS): opens the system's character viewer, as its shortcut Ctrl+Cmd+Space does. */
internal object UiActionsMiscActionsClosure4 : (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter = builder.callback {
    val robot = Robot()
    val keys = intArrayOf(KeyEvent.VK_CONTROL, KeyEvent.VK_META, KeyEvent.VK_SPACE)
    keys.forEach(robot::keyPress)
    // Released in reverse order, space first, so the modifiers stay held while space goes up, as
    // in a real chord.
    keys.reversed().forEach(robot::keyRelease)
  }
}
