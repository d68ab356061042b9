// Stand-in for fleet.compose.foundation's placeholder focus target: a component that can hold the focus in place of
// content that is not shown, and hands it on when it gets it.
package fleet.compose.foundation

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.focus.onFocusChanged

/** This component can hold the focus; [onFocused] runs each time it gets it. */
fun Modifier.placeholderFocusTarget(onFocused: () -> Unit): Modifier =
  onFocusChanged { if (it.isFocused) onFocused() }.focusTarget()
