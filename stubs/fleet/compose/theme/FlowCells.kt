// Stand-in for fleet.compose.theme's restartable flow cells and launches that lowered code calls with its context:
// a cell over what a flow emits, its flow started again (the former one cancelled) when the keys change.
package fleet.compose.theme

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import noria.Cell
import noria.MutableStateCell
import noria.NoriaContext
import noria.composable
import noria.impl.effectCoroutineContextCompositionLocal

/**
 * A cell that holds [init] at first, then each value that [run] emits. [run] runs off the UI thread while this
 * part of the composition lives, and again (the former run cancelled) each time one of [keys] changes; the cell
 * keeps the last value until the new run emits.
 */
fun <T> NoriaContext.flowCellRestart(vararg keys: Any?, init: () -> T, run: suspend FlowCollector<T>.() -> Unit): Cell<T> {
  var cell: MutableStateCell<T>? = null
  composable {
    val state = remember { MutableStateCell(mutableStateOf(init())) }
    cell = state
    val effectContext = effectCoroutineContextCompositionLocal.current
    LaunchedEffect(*keys) {
      withContext(effectContext + Dispatchers.Default) {
        FlowCollector<T> { value -> state.update { value } }.run()
      }
    }
  }
  return cell!!
}

/** Launches [block] when this part of the composition appears, and again (the former cancelled) when [keys] change. */
fun launchRestart(context: NoriaContext, vararg keys: Any?, block: suspend CoroutineScope.() -> Unit) = context.composable {
  val effectContext = effectCoroutineContextCompositionLocal.current
  LaunchedEffect(*keys) { withContext(effectContext, block) }
}
