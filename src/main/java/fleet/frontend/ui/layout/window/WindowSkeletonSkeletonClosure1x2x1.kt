/*
 * Change applied when a window's focus changes: it stores the new focused flag on the window
 * entity, and on gaining focus it bumps the layout's focus and show counters.
 */
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.layout
import fleet.frontend.layout.updateLayoutFocusCounter
import fleet.frontend.layout.updateLayoutShowCounter
import noria.windowManagement.api.Event
import noria.windowManagement.extensions.WindowEvent
import noria.windowManagement.extensions.focused

internal class WindowSkeletonSkeletonClosure1x2x1(
  private val window: WindowEntity,
  private val focusChangedEvent: Event<WindowEvent.FocusChanged>) : (ChangeScope) -> Unit {

  override fun invoke(changeScope: ChangeScope) {
    with(changeScope) {
      // The window may have been removed before this change runs, and then nothing is written.
      if (exists(window)) {
        set(window, WindowEntity.focusedAttr, focusChangedEvent.focused)
        if (focusChangedEvent.focused) {
          updateLayoutFocusCounter(layout(window))
          updateLayoutShowCounter(layout(window))
        }
      }
    }
  }
}
