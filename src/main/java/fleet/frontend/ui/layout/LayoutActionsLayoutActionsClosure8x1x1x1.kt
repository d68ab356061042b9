/*
 * A suspend callback body that closes the unpinned siblings of the active tab, reading the tab
 * through the PerformScope it was given.
 */
package fleet.frontend.ui.layout

import com.jetbrains.rhizomedb.exists
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.withUnpinnedSiblings
import fleet.frontend.navigation.ViewClosingResult
import fleet.frontend.navigation.viewClosingPolicy
import kotlinx.coroutines.CoroutineScope
import noria.model.PerformScope
import noria.model.Requirement

/**
 * Close all other unpinned tabs except the active one
 */
internal class LayoutActionsLayoutActionsClosure8x1x1x1(
    private val callbackScope: PerformScope,
    private val activeTab: Requirement<TabEntity>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (callbackScope.getValue(activeTab).exists()) {
            // minus drops the active tab from the sibling list, so it stays open even if
            // withUnpinnedSiblings contains it.
            val policies = callbackScope.getValue(activeTab).withUnpinnedSiblings
                    .minus(callbackScope.getValue(activeTab))
                    .map(::viewClosingPolicy)
            for (policy in policies) {
                // Closing stops at the first policy whose result is not CLOSED, and tabs closed
                // before it stay closed.
                if (policy.closeFn() != ViewClosingResult.CLOSED) break
            }
        }
    }
}
