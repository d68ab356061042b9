/*
 * Copies Boolean values from a flow into the toolbar's expansion state. Every emitted value also
 * clears the clicked flag, so the click suppression covers just one value.
 */
package fleet.frontend.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class PreviewSplitLayoutActionsFloatingToolbarClosure1x2<T>(
    private val expansionState: MutableState<Boolean>,
    private val clickedState: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Right after a click, one request to expand is ignored
        if (!layoutActionsFloatingToolbarIsClicked(clickedState) || !value) {
            expansionState.value = value
        }
        layoutActionsFloatingToolbarSetClicked(clickedState, false)
    }
}
