// Stand-in for fleet.navigation.common.api: a location together with the id of the view type that shows it.
package fleet.navigation.common.api

data class ViewLocation(val typeId: Any, val location: Any)
