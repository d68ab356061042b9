// Stand-in for fleet.compose.foundation's default focus: the component that gets the focus when it enters a group.
package fleet.compose.foundation

import androidx.compose.foundation.focusGroup
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties

/** The component this modifier is on is a focus group: when the focus enters it, it goes to [focusRequester]'s component. */
fun Modifier.defaultFocusOnEnter(focusRequester: FocusRequester): Modifier = focusProperties {
  onEnter = {
    if (requestedFocusDirection == FocusDirection.Enter) focusRequester.requestFocus()
  }
}.focusGroup()
