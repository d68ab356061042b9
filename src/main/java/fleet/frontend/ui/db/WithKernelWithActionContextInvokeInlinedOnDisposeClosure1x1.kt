/*
 * Disposing the effect sets the stillInComposition flag to false, and nothing here ever sets it
 * back to true.
 */
package fleet.frontend.ui.db

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class WithKernelWithActionContextInvokeInlinedOnDisposeClosure1x1(private val stillInComposition: MutableState<Boolean>) : DisposableEffectResult {
  override fun dispose() {
    stillInComposition.value = false
  }
}
