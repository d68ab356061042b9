/*
 * Builds the action that focuses the split to the left. The presenter looks for the neighbouring
 * leaf with SplitLayout.Horizontal going backward, and it leaves the action without a callback
 * when there is none. Performing it reads the window and launches a coroutine that shows that
 * leaf, focused, in that window.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.SplitLayout
import fleet.frontend.layout.findNeighbourLeaf
import fleet.frontend.layout.show
import fleet.kernel.change
import kotlinx.coroutines.launch
import noria.model.ActionBuilder
import noria.model.Presenter

/** Focuses the split next to the active one on its left; the action is off at the edge. */
internal object SplitPanelActionsFocusLeftSplitViewActionClosure : (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter {
    val window = builder.required(FleetDataKeys.window)
    val splitPanel = builder.required(FleetDataKeys.splitPanelEntity)
    return builder.dynamic {
      // Returning before callback leaves the action with nothing to perform.
      val leaf = getValue(splitPanel).findNeighbourLeaf(SplitLayout.Horizontal, forward = false) ?: return@dynamic
      callback {
        val windowEntity = getValue(window)
        coroutineScope.launch {
          change { show(leaf, ShowOpts(focus = true, window = windowEntity)) }
        }
      }
    }
  }
}
