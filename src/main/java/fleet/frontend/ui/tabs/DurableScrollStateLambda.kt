/*
 * Wraps a stored scroll state cell as a function that reads its current value through whichever
 * ClosureContext invokes it.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.BoxScope

import noria.ClosureContext
import noria.StateCell
import noria.ui.core.ScrollState

internal class DurableScrollStateLambda(
  val scrollBox: BoxScope,
  val durableScrollState: StateCell<ScrollState>
) : Function1<ClosureContext, ScrollState> {
  override fun invoke(context: ClosureContext): ScrollState {
    return context.read(durableScrollState)
  }
}
