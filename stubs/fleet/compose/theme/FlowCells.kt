// Stand-in for fleet.compose.theme's flow cells and restartable launches: a cell over the latest values of state flows;
// a cell over what a flow emits, its flow started again (the former one cancelled) when the keys change; and launches
// that start again when their keys change, in composable code and as lowered code calls them with its context.
package fleet.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import noria.Cell
import noria.MutableStateCell
import noria.NoriaContext
import noria.ReadScope
import noria.composable
import noria.impl.effectCoroutineContextCompositionLocal

/** A cell of [f] over the current values of [a] and [b]; its readers are told when either flow moves on. */
@Composable
fun <A, B, R> combinedStateFlowCell(a: StateFlow<A>, b: StateFlow<B>, f: (A, B) -> R): Cell<R> {
  val stateA = a.collectAsState()
  val stateB = b.collectAsState()
  val fn = rememberUpdatedState(f)
  return remember(stateA, stateB) {
    object : Cell<R> {
      override fun ReadScope.read(): R = fn.value(stateA.value, stateB.value)
    }
  }
}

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
@Composable
fun NoriaContext.launchRestart(vararg keys: Any?, block: suspend CoroutineScope.() -> Unit) {
  val context = effectCoroutineContextCompositionLocal.current
  LaunchedEffect(*keys) { withContext(context, block) }
}

/** Launches [block] when this part of the composition appears, and again (the former cancelled) when [keys] change. */
fun launchRestart(context: NoriaContext, vararg keys: Any?, block: suspend CoroutineScope.() -> Unit) = context.composable {
  val effectContext = effectCoroutineContextCompositionLocal.current
  LaunchedEffect(*keys) { withContext(effectContext, block) }
}
