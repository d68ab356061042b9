/*
 * The enabled check inside dynamic and the click coroutine each compute the sibling list
 * separately, so the click acts on the tabs present when it runs, not on those present when the
 * action was rendered.
 */
package fleet.frontend.ui.layout

import com.jetbrains.rhizomedb.exists
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.allowSupervisor
import fleet.frontend.layout.withUnpinnedSiblings
import fleet.frontend.navigation.ViewClosingResult
import fleet.frontend.navigation.viewClosingPolicy
import kotlinx.coroutines.launch
import noria.model.ActionBuilder
import noria.model.Presenter

// Closes the unpinned tabs to the right of the active tab, stopping at the first one that does not close.
internal object LayoutActionsLayoutActionsClosure4 : (ActionBuilder) -> Presenter {
    override fun invoke(builder: ActionBuilder): Presenter = with(builder) {
        allowSupervisor()
        val activeTab = required(FleetDataKeys.tabEntity)
        dynamic {
            // Empty when the active tab is already the last unpinned sibling, which leaves the
            // action without a callback.
            val tabs = getValue(activeTab).let { it.withUnpinnedSiblings.takeIf { siblings -> siblings.lastOrNull() != getValue(activeTab) } ?: listOf() }
            if (tabs.map { viewClosingPolicy(it) }.any()) {
                callback {
                    coroutineScope.launch {
                        val tab = getValue(activeTab)
                        if (tab.exists()) {
                            val tabs = tab.withUnpinnedSiblings.takeIf { it.lastOrNull() != getValue(activeTab) } ?: listOf()
                            // Keeps only the tabs after the active one: siblings [A, B, C, D] with
                            // B active give policies for C and D.
                            val policies = tabs.dropWhile { it != tab }.drop(1).map { viewClosingPolicy(it) }
                            for (policy in policies) {
                                // Any result other than CLOSED stops the loop, so later tabs stay
                                // open.
                                if (policy.closeFn() != ViewClosingResult.CLOSED) {
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
