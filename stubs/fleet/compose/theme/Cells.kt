// Stand-in for fleet.compose.theme's flow cells: a cell over the latest values of state flows.
package fleet.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.flow.StateFlow
import noria.Cell
import noria.ReadScope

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
