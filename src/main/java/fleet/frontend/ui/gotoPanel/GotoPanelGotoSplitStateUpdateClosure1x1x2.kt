/*
 * Runs inside a rhizomedb change transaction to copy the ratio held in a local Noria split state
 * cell into GotoPanelViewState's vertical attribute.
 */
package fleet.frontend.ui.gotoPanel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import noria.StateCell
import noria.readNonReactive
import noria.ui.components.split.SplitState

// Stores the current vertical split ratio while the view state entity still exists.
internal class GotoPanelGotoSplitStateUpdateClosure1x1x2(private val viewState: GotoPanelViewState, private val localStateVertical: StateCell<SplitState>) : Function1<ChangeScope, Unit> {
    override fun invoke(changeScope: ChangeScope) {
        if (viewState.exists()) {
            // The value is read without a reactive subscription, and the cast throws unless the
            // split state is a Ratio.
            changeScope.set(viewState, GotoPanelViewState.splitRatioVerticalAttr, ((readNonReactive(localStateVertical) as SplitState.Ratio).ratio))
        }
    }
}
