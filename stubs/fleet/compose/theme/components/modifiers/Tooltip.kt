// Stand-in for fleet.compose.theme.components.modifiers' tooltip: a tooltip shown, in the main overlay host, below
// the component while the pointer rests on it.
package fleet.compose.theme.components.modifiers

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.shortcutText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.overlay.overlay
import kotlinx.coroutines.delay
import noria.model.Trigger
import noria.ui.core.MainOverlayHost

/** Shows [text], with the shortcut of [trigger], below this component while the pointer rests on it. */
fun Modifier.tooltip(text: String, trigger: Trigger? = null): Modifier = composed {
  var hovered by remember { mutableStateOf(false) }
  var shown by remember { mutableStateOf(false) }
  LaunchedEffect(hovered) {
    if (hovered) {
      delay(600)
      shown = true
    }
    else shown = false
  }
  val tracked = onPointerEvent(PointerEventType.Enter) { hovered = true }
    .onPointerEvent(PointerEventType.Exit) { hovered = false }
    .onPointerEvent(PointerEventType.Press) { hovered = false }
  if (!shown) tracked
  else tracked.overlay(MainOverlayHost) {
    val theme = LocalTheme.current
    Row(
      Modifier
        .layout { measurable, constraints ->
          val placeable = measurable.measure(Constraints())
          layout(constraints.maxWidth, constraints.maxHeight) { placeable.place(0, constraints.maxHeight + 4.dp.roundToPx()) }
        }
        .clip(RoundedCornerShape(4.dp))
        .background(theme[ThemeKeys.tooltipBackground])
        .padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
      UiText(text)
      shortcutText(trigger)?.let { UiText("  $it", color = theme[ThemeKeys.textTertiary]) }
    }
  }
}
