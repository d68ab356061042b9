/*
 * Works as a flow collector that, on each emission, stores in a Compose state the value f derives
 * from a freshly collected action context.
 */
package fleet.frontend.ui.db

import androidx.compose.runtime.MutableState
import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.asOf
import fleet.compose.theme.ActionContextCollector
import fleet.util.AtomicRef
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import noria.model.ActionContext

/** Recomputes the derived value from a fresh action context, as of the last rendered snapshot. */
internal class WithKernelWithActionContextClosure2x1<T>(
  private val scope: CoroutineScope,
  private val ref: MutableState<T?>,
  private val lastRenderedDbRef: AtomicRef<DB>,
  private val f: ActionContext.() -> T,
  private val collector: ActionContextCollector,
) : FlowCollector<Any> {
  /**
   * The emitted value is ignored; each emission only triggers a recomputation.
   */
  override suspend fun emit(value: Any) {
    // asOf pins every read to the last rendered DB while the context is collected and f runs.
    ref.value = lastRenderedDbRef.get().asOf { collector.collectActionContext().f() }
  }
}
