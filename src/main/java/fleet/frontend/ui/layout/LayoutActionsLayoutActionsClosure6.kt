/*
 * Builds the presenter for closing the active tab with its unpinned siblings: the dynamic block
 * decides whether a callback is offered, and the callback launches a coroutine that re-reads the
 * tab and runs the closing policies in order.
 */
package fleet.frontend.ui.layout

import com.jetbrains.rhizomedb.exists
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.withUnpinnedSiblings
import fleet.frontend.navigation.ViewClosingResult
import fleet.frontend.navigation.viewClosingPolicy
import kotlinx.coroutines.launch
import noria.model.ActionBuilder
import noria.model.Presenter

/**
 * Close the active tab together with its unpinned siblings, stopping at the first one that is not closed
 */
internal object LayoutActionsLayoutActionsClosure6 : (ActionBuilder) -> Presenter {
    override fun invoke(buildAction: ActionBuilder): Presenter {
        val activeTab = buildAction.required(FleetDataKeys.tabEntity)

        return buildAction.dynamic {
            // any() without a predicate only checks that the mapped list is non-empty.
            val enabled = getValue(activeTab).withUnpinnedSiblings
                .map(::viewClosingPolicy)
                .any()

            if (enabled) {
                callback {
                    coroutineScope.launch {
                        // The tab is read again inside the coroutine, so a tab removed since the
                        // presenter was built closes nothing.
                        if (this@callback.getValue(activeTab).exists()) {
                            val policies = this@callback.getValue(activeTab).withUnpinnedSiblings
                                .map(::viewClosingPolicy)
                            for (policy in policies) {
                                // With three policies, if the second does not return CLOSED, the
                                // third is never tried.
                                if (policy.closeFn() != ViewClosingResult.CLOSED) break
                            }
                        }
                    }
                }
            }
        }
    }
}
