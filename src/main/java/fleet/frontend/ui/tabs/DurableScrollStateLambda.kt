package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.BoxScope

import noria.ClosureContext
import noria.StateCell
import noria.ui.core.ScrollState

internal class DurableScrollStateLambda(
  val thisBox: BoxScope,
  val durableScrollState: StateCell<ScrollState>
) : Function1<ClosureContext, ScrollState> {
  override fun invoke(context: ClosureContext): ScrollState {
    return run {
      run {
        context.read(durableScrollState)
      }
    }
  }
}
