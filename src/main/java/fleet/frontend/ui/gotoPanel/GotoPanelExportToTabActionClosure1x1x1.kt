/*
 * Opens a provider result as a places view in the last focused window and returns the view entity
 * from navigation. The provider converts the result into a places collection, and that collection
 * defines the location.
 */
package fleet.frontend.ui.gotoPanel

import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.navigate
import fleet.frontend.ui.places.PlacesViewLocation
import fleet.frontend.ui.places.placesViewTypeId
import fleet.kernel.deprecatedUid

import kotlinx.coroutines.CoroutineScope

internal class GotoPanelExportToTabActionClosure1x1x1(private val provider: GotoProvider<Any>, private val result: Any) : suspend (CoroutineScope) -> ViewEntity<*> {
  override suspend fun invoke(scope: CoroutineScope): ViewEntity<*> {
    val placesCollection = provider.asPlacesCollection(result)
    // The location holds the collection's deprecatedUid, its allowGrouping flag and its subject.
    val location = PlacesViewLocation(placesCollection.placesCollection.deprecatedUid(), placesCollection.allowGrouping, placesCollection.placesCollection.subject)
    return navigate(placesViewTypeId, location, ShowOpts(inWindow = lastFocusedWindow()))
  }
}
