// Stand-in for fleet.compose.theme's action-context collection by a component: while attached, the collector reads
// the action context of the focused component under this one (of this one when nothing under it has the focus).
package fleet.compose.theme

import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ModifierNodeElement
import fleet.compose.foundation.collectFocusData

/** Makes [collector] read the action context of this component. */
fun Modifier.actionContextCollector(collector: ActionContextCollector): Modifier = this then ActionContextCollectorElement(collector)

private class ActionContextCollectorNode(var collector: ActionContextCollector) : Modifier.Node() {
  private val source = { collectFocusData() }

  override fun onAttach() {
    collector.source = source
  }

  override fun onDetach() {
    if (collector.source === source) collector.source = null
  }
}

private data class ActionContextCollectorElement(val collector: ActionContextCollector) : ModifierNodeElement<ActionContextCollectorNode>() {
  override fun create(): ActionContextCollectorNode = ActionContextCollectorNode(collector)
  override fun update(node: ActionContextCollectorNode) {
    if (node.collector !== collector) {
      node.onDetach()
      node.collector = collector
      node.onAttach()
    }
  }
}
