/*
 * Copies the current ratio from a local split state cell into the panel entity's lastSplitRatio
 * attribute inside a database change scope.
 */
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.ChangeScope

import fleet.frontend.layout.SplitPanelEntity

import noria.StateCell
import noria.readNonReactive
import noria.ui.components.split.SplitState

internal class SplitPanelViewSplitPanelMainSplitsStateUpdateClosure1x1x1(private val splitPanelEntity: SplitPanelEntity, private val localState: StateCell<SplitState>) : (ChangeScope) -> Unit {
  override operator fun invoke(changeScope: ChangeScope) {
    // The cast requires the state to be a Ratio; any other SplitState variant throws
    // ClassCastException.
    changeScope[splitPanelEntity, SplitPanelEntity.lastSplitRatioAttr] = (readNonReactive(localState) as SplitState.Ratio).ratio
  }
}
