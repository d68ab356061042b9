// Stand-in for fleet.compose.theme's action-context collection and one-shot effects: while attached to a component,
// a collector reads the action context of the focused component under it (of that one when nothing under it has the
// focus).
package fleet.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ModifierNodeElement
import fleet.compose.foundation.collectFocusData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import noria.NoriaContext
import noria.impl.effectCoroutineContextCompositionLocal
import noria.model.ActionContext

/** Collects the action context of the component it is attached to. */
open class ActionContextCollector(private val collect: () -> ActionContext = { ActionContext.EMPTY }) {
  /** Where the context is read while a component collects into this collector (see Modifier.actionContextCollector). */
  var source: (() -> ActionContext)? = null

  open fun collectActionContext(): ActionContext = source?.invoke() ?: collect()
}

/** Launches [block] once, when this part of the composition appears, in the effect coroutine context. */
@Composable
fun NoriaContext.launchOnce(block: suspend CoroutineScope.() -> Unit) {
  val context = effectCoroutineContextCompositionLocal.current
  LaunchedEffect(Unit) { withContext(context, block) }
}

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
