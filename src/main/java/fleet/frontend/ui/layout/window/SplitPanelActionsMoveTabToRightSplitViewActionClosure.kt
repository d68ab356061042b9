package fleet.frontend.ui.layout.window

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.SplitLayout
import fleet.frontend.layout.findNeighbourLeaf
import fleet.kernel.change
import kotlinx.coroutines.launch
import noria.model.ActionBuilder
import noria.model.Presenter

/** Moves the active tab to the split next to its own on its right; the action is off at the edge. */
internal object SplitPanelActionsMoveTabToRightSplitViewActionClosure : (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter {
    val window = builder.required(FleetDataKeys.window)
    val splitPanel = builder.required(FleetDataKeys.splitPanelEntity)
    val tab = builder.required(FleetDataKeys.tabEntity)
    return builder.dynamic {
      // Horizontal with forward = true is the split on the right. With none, callback is never set
      // and the action is off.
      val leaf = getValue(splitPanel).findNeighbourLeaf(SplitLayout.Horizontal, forward = true) ?: return@dynamic
      callback {
        coroutineScope.launch {
          // The leaf is the one found while presenting. The change reads the tab and window
          // through the callback scope passed as this@callback.
          change(SplitPanelActionsMoveTabToRightSplitViewActionClosure1x1x1x1x1x1(this@callback, tab, leaf, window))
        }
      }
    }
  }
}
