// Stand-in for fleet.compose.foundation's drawing and focus helpers: rectangles with their own corner radii, focus
// traversal groups, components kept from the focus, focus-loss callbacks, and context actions that override.
package fleet.compose.foundation

import androidx.compose.ui.Modifier
import androidx.compose.foundation.focusGroup
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.composed
import androidx.compose.runtime.remember
import noria.model.Action

/** Fills [rect] with [color], each corner rounded with its own radius. */
fun Canvas.drawRRect(rect: Rect, color: Color, topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
  val path = Path().apply {
    addRoundRect(RoundRect(rect, CornerRadius(topLeft), CornerRadius(topRight), CornerRadius(bottomRight), CornerRadius(bottomLeft)))
  }
  drawPath(path, Paint().apply { this.color = color })
}

/** The focusable components under this one are traversed together with Tab. */
fun Modifier.focusTraversalScope(): Modifier = focusGroup()

/** [modifier], whose component and what is under it does not take the focus by a click or Tab. */
fun nonFocusable(modifier: Modifier): Modifier = modifier.focusProperties { canFocus = false }

/** Runs [onLost] when the focus leaves this component and what is under it. */
fun Modifier.onFocusLost(onLost: () -> Unit): Modifier = composed {
  val had = remember { booleanArrayOf(false) }
  onFocusChanged { state ->
    if (had[0] && !state.hasFocus) onLost()
    had[0] = state.hasFocus
  }
}

/** Attaches [actions] to this component: they win over those of the same triggers that its parents attach. */
fun Modifier.overrideContextActions(vararg actions: Action): Modifier = contextActions(actions.asList())

fun Modifier.overrideContextActions(actions: List<Action>): Modifier = contextActions(actions)

fun overrideContextActions(vararg actions: Action): Modifier = Modifier.contextActions(actions.asList())
