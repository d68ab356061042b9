/*
 * Builds the presenter for closing the auto-closable tabs among the active tab and its unpinned
 * siblings; the filtered policy list is computed once to enable the action and again when the
 * callback's coroutine runs.
 */
package fleet.frontend.ui.layout

import com.jetbrains.rhizomedb.exists
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.withUnpinnedSiblings
import fleet.frontend.navigation.viewClosingPolicy
import kotlinx.coroutines.launch
import noria.model.ActionBuilder
import noria.model.Presenter

/**
 * Close all auto closable tabs among the active tab and its unpinned siblings
 */
internal object LayoutActionsLayoutActionsClosure7 : (ActionBuilder) -> Presenter {
    override fun invoke(buildAction: ActionBuilder): Presenter {
        val activeTab = buildAction.required(FleetDataKeys.tabEntity)

        return buildAction.dynamic {
            val closingPolicies = getValue(activeTab).withUnpinnedSiblings
                .map(::viewClosingPolicy)
                .filter { it.canBeAutomaticallyClosed() }

            // The callback is only attached when at least one policy can be closed automatically.
            if (closingPolicies.isNotEmpty()) {
                callback {
                    coroutineScope.launch {
                        if (this@callback.getValue(activeTab).exists()) {
                            // Each filtered policy's closeFn runs in turn and its result is
                            // ignored, so a tab that stays open does not stop the rest.
                            this@callback.getValue(activeTab).withUnpinnedSiblings
                                .map(::viewClosingPolicy)
                                .filter { it.canBeAutomaticallyClosed() }
                                .forEach { it.closeFn() }
                        }
                    }
                }
            }
        }
    }
}
