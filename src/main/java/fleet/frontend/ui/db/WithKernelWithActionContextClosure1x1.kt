/*
 * Sets a state value from the current action context, but only while the owning composition is
 * still active. It returns whether that succeeded.
 */
package fleet.frontend.ui.db

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import fleet.compose.theme.ActionContextCollector
import noria.model.ActionContext

internal class WithKernelWithActionContextClosure1x1<T>(
  private val scope: DisposableEffectScope,
  private val stillInComposition: MutableState<Boolean>,
  private val state: MutableState<T?>,
  private val initialState: (ActionContext) -> T,
  private val collector: ActionContextCollector,
) : () -> Boolean {
  /**
   * Once stillInComposition is false this returns false and leaves state untouched. Otherwise it
   * returns true only if both collecting the context and computing initialState succeed. Any
   * exception is logged, not rethrown.
   */
  override fun invoke(): Boolean =
    if (stillInComposition.value) {
      scope.runCatching {
        state.value = initialState(collector.collectActionContext())
      }.onFailure {
        Logger.logger.error(it, "failed to collect initial ActionContext")
      }.isSuccess
    } else false
}
