package fleet.frontend.ui.places

import fleet.frontend.navigation.ViewTypeId

/** The view type of a tab listing places (the results of a search exported from the goto panel). */
val placesViewTypeId: ViewTypeId = ViewTypeId("places")

/** What a places tab shows: the collection [collectionUid] of places about [subject], grouped by file if [allowGrouping]. */
data class PlacesViewLocation(val collectionUid: Any, val allowGrouping: Boolean, val subject: Any?)
