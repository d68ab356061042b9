// Stand-in for noria.model's focus traversal: the focusable controls of a window that Focus Next and Focus Previous
// go through, in the window's focus order.
package noria.model

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager

class TraversableFocusTargets(private val focusManager: FocusManager) {
  /** Moves the focus to the next control; false when there is none it can go to. */
  fun focusNext(): Boolean = focusManager.moveFocus(FocusDirection.Next)

  fun focusPrevious(): Boolean = focusManager.moveFocus(FocusDirection.Previous)
}
