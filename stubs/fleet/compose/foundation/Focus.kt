// Stand-in for fleet.compose.foundation's focus modifiers: focus traversal groups, focus-loss callbacks, and a
// placeholder focus target (a component that can hold the focus in place of content that is not shown, and hands it on
// when it gets it).
package fleet.compose.foundation

import androidx.compose.foundation.focusGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.focus.onFocusChanged

/** This component can hold the focus; [onFocused] runs each time it gets it. */
fun Modifier.placeholderFocusTarget(onFocused: () -> Unit): Modifier =
  onFocusChanged { if (it.isFocused) onFocused() }.focusTarget()

/** The focusable components under this one are traversed together with Tab. */
fun Modifier.focusTraversalScope(): Modifier = focusGroup()

/** Runs [onLost] when the focus leaves this component and what is under it. */
fun Modifier.onFocusLost(onLost: () -> Unit): Modifier = composed {
  val had = remember { booleanArrayOf(false) }
  onFocusChanged { state ->
    if (had[0] && !state.hasFocus) onLost()
    had[0] = state.hasFocus
  }
}
