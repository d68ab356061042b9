// Stand-in for fleet.util.openmap's read view of a bounded open map: the map of one domain seen with its value bound.
package fleet.util.openmap

@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias BoundedOpenMap<Domain, V> = MutableBoundedOpenMap<Domain>
