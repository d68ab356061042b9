/*
 * Runs inside a rhizomedb change transaction to copy the ratio held in a local Noria split state
 * cell into the persisted GotoPanelViewState entity.
 */
package fleet.frontend.ui.gotoPanel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import noria.StateCell
import noria.readNonReactive
import noria.ui.components.split.SplitState

// Stores the current horizontal split ratio while the view state entity still exists.
internal class GotoPanelGotoSplitStateUpdateClosure1x1x1(private val viewState: GotoPanelViewState, private val localStateHorizontal: StateCell<SplitState>) : Function1<ChangeScope, Unit> {
    override fun invoke(changeScope: ChangeScope) {
        if (viewState.exists()) {
            // readNonReactive reads the cell without subscribing to it, and the cast throws if the
            // split state is anything other than a Ratio.
            changeScope.set(viewState, GotoPanelViewState.splitRatioHorizontalAttr, ((readNonReactive(localStateHorizontal) as SplitState.Ratio).ratio))
        }
    }
}
