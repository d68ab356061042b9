/*
 * Draws the wrapped content and lays an input-intercepting overlay of the same size on top of it,
 * which shows a shortcut hint for focusing or unfocusing the subject.
 */
package fleet.frontend.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.matchParentSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.UiText
import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.ThemeKeys
import noria.NoriaContext
import noria.model.CommonTrigger
import noria.ui.components.triggerToChord

internal class ConfirmationProtectedFocusableConfirmationProtectedFocusableClosure3x3(private val content: (NoriaContext) -> Unit,
                                                                                     private val subject: String,
                                                                                     private val state: MutableState<ConfirmationProtectedFocusableState>) : (BoxScope) -> Unit {
  override fun invoke(scope: BoxScope) {
    // The cast requires the box scope to also be a NoriaContext, or it throws ClassCastException.
    content(scope as NoriaContext)
    // Because it is declared after the content, the overlay sits above it and intercepts its
    // inputs.
    Box(scope, modifier = scope.matchParentSize(Modifier), interceptInputs = true) {
      // Idle shows nothing. Confirmed offers the Cancel shortcut to unfocus, and any other state
      // offers the Confirm shortcut to focus.
      if (state.value != ConfirmationProtectedFocusableState.Idle) {
        val shortcutHintText = if (state.value == ConfirmationProtectedFocusableState.Confirmed)
          triggerToChord(this, CommonTrigger.Cancel)?.presentableText()?.let { shortcut ->
            "Press ${shortcut} to unfocus ${subject}"
          }
        else
          triggerToChord(this, CommonTrigger.Confirm)?.presentableText()?.let { shortcut ->
            "Press ${shortcut} to focus ${subject}"
          }
        // The hint is null when the trigger has no chord, so nothing is drawn.
        if (shortcutHintText != null) {
          // The label hugs the bottom-end corner, white on the focused-border color, and rounds
          // only its top-start and bottom-end corners.
          UiText(this, shortcutHintText, color = Color.White, modifier = Modifier.wrapContentSize(Alignment.BottomEnd).background(getTheme()[ThemeKeys.borderFocused], RoundedCornerShape(topStart = 6.dp, topEnd = 0.dp, bottomEnd = 6.dp, bottomStart = 0.dp)).padding(start = 8.dp, top = 2.dp, end = 8.dp, bottom = 1.dp))
        }
      }
    }
  }
}
