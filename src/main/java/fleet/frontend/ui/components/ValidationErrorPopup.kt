/*
 * Adds a popup bubble under a component that shows a validation message when one is given.
 */
package fleet.frontend.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme

/** Shows [error], when there is one, in a bubble under this component (an input whose value is refused). */
fun Modifier.validationErrorPopup(error: String?, modifier: Modifier = Modifier): Modifier = composed {
  // Holds the component's last measured height in pixels. It starts at 0, so until the first
  // measurement the bubble sits at the component's top.
  var height by remember { mutableStateOf(0) }
  if (error != null) {
    // The y offset equals that height, which puts the bubble just below the component's bottom
    // edge.
    Popup(offset = IntOffset(0, height)) {
      Box(modifier.background(theme[ThemeKeys.tooltipBackground], RoundedCornerShape(4.dp))
            .border(1.dp, Color(0xFFDB5C5C), RoundedCornerShape(4.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp)) {
        UiText(error, theme[ThemeKeys.textPrimary])
      }
    }
  }
  // This runs after each layout pass, even while there is no error. Writing the state recomposes
  // the popup with the new offset.
  onGloballyPositioned { height = it.size.height }
}
