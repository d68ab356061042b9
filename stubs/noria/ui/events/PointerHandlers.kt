// Stand-in for noria.ui.events' pointer handlers: a click handler given the action context of the component it is
// on (that component's data and its parents', and the focused component's under it).
package noria.ui.events

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.PointerInputModifierNode
import androidx.compose.ui.unit.IntSize
import fleet.compose.foundation.collectFocusData
import noria.model.ActionContext

/** What a handler of the events of a component runs in: the action context of that component. */
class HandlerScope(val actionContext: ActionContext)

/** Runs [handler] when this component is clicked [clickCount] times in a row, the click taken. */
fun Modifier.onClick(clickCount: Int = 1, handler: (HandlerScope, PointerInputChange) -> Unit): Modifier =
  this then ClickHandlerElement(clickCount, handler)

private data class ClickHandlerElement(val clickCount: Int, val handler: (HandlerScope, PointerInputChange) -> Unit) :
  ModifierNodeElement<ClickHandlerNode>() {
  override fun create(): ClickHandlerNode = ClickHandlerNode(clickCount, handler)
  override fun update(node: ClickHandlerNode) {
    node.clickCount = clickCount
    node.handler = handler
  }
}

private class ClickHandlerNode(var clickCount: Int, var handler: (HandlerScope, PointerInputChange) -> Unit) :
  Modifier.Node(), PointerInputModifierNode {
  private var pressed = false
  private var count = 0
  private var lastUp = 0L

  override fun onPointerEvent(pointerEvent: PointerEvent, pass: PointerEventPass, bounds: IntSize) {
    if (pass != PointerEventPass.Main) return
    val change = pointerEvent.changes.firstOrNull() ?: return
    when (pointerEvent.type) {
      PointerEventType.Press -> pressed = !change.isConsumed
      PointerEventType.Release -> {
        val inside = change.position.x in 0f..bounds.width.toFloat() && change.position.y in 0f..bounds.height.toFloat()
        if (pressed && inside && !change.isConsumed) {
          count = if (change.uptimeMillis - lastUp < 500) count + 1 else 1
          lastUp = change.uptimeMillis
          if (count >= clickCount) {
            count = 0
            change.consume()
            handler(HandlerScope(collectFocusData()), change)
          }
        }
        pressed = false
      }
      else -> {}
    }
  }

  override fun onCancelPointerInput() {
    pressed = false
  }
}
