package fleet.frontend.ui.tabs

import noria.StateCell

/** The transfer left the panel: no zone is targeted. */
internal class TabsDndDndOpenSplitDroppableClosure1x1x1x3(private val splitState: StateCell<SplitState?>) : () -> Unit {
  override fun invoke() {
    // Clears the targeted zone so that no highlight stays after the transfer leaves.
    splitState.update { null }
  }
}
