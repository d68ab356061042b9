/*
 * Tries saved history entries newest-first in the given tab group and window, then records the
 * opened view on the entry it came from inside a change transaction.
 */
package fleet.frontend.ui.layout

import com.jetbrains.rhizomedb.takeIfExists
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.NavigationHistoryEntryEntity
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.navigate
import fleet.kernel.change
import kotlinx.coroutines.CoroutineScope
import noria.model.PerformScope
import noria.model.Requirement

// Reopens the most recent place that can still be navigated to and links its history entry to the new view.
internal class LayoutActionsLayoutActionsClosure5x1x1x1(
    private val placesToReopen: List<NavigationHistoryEntryEntity>,
    private val scope: PerformScope,
    private val windowReq: Requirement<WindowEntity>,
    private val tabGroup: TabGroupEntity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // reversed() tries the list's last entry first: for [X, Y, Z], Z goes first, and Y is
        // tried only if Z is gone or neither its location nor its persistentLocation navigates.
        val reopenResult = placesToReopen.reversed().firstNotNullOfOrNull { placeToReopen ->
            placeToReopen.takeIfExists()?.let { place ->
                (navigate(place.location, ShowOpts(tabGroup = tabGroup, window = scope.getValue(windowReq)))
                    ?: place.persistentLocation?.let { persistentLocation ->
                        navigate(persistentLocation, ShowOpts(tabGroup = tabGroup, window = scope.getValue(windowReq)))
                    })
                    ?.let { view ->
                        place to view
                    }
            }
        }

        // Null when no entry could be reopened, and then nothing is written.
        if (reopenResult != null) {
            change {
                // The entry is checked again here because it may have been removed after the check
                // made before navigation.
                reopenResult.first.takeIfExists()?.let { historyEntry ->
                    historyEntry.set(NavigationHistoryEntryEntity.viewEntityAttr, reopenResult.second as ViewEntity<Any>)
                }
            }
        }
    }
}
