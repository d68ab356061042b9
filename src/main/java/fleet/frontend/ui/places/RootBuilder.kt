/*
 * Builds the root node from already-built children. It sorts the children with the shared sorted
 * helper and passes the children's metrics through unchanged as the root's own.
 */
package fleet.frontend.ui.places

import fleet.common.places.PlacesFilterEntity
import fleet.frontend.places.NodeWithMetrics
import fleet.frontend.places.PlacesTreeMetricsKey
import fleet.frontend.places.PlacesTreeNode
import fleet.frontend.places.PlacesTreeNodeBuilder
import fleet.frontend.places.sorted
import fleet.util.bifurcan.List
import fleet.util.openmap.BoundedOpenMap
import kotlinx.collections.immutable.PersistentSet

internal data object RootBuilder : PlacesTreeNodeBuilder {
    /**
     * Never returns null, so an empty child list still yields a Root. The activeFilters set is not
     * consulted.
     */
    override fun build(
        children: List<PlacesTreeNode>,
        childrenMetrics: BoundedOpenMap<PlacesTreeMetricsKey, Long>,
        activeFilters: PersistentSet<PlacesFilterEntity>,
    ): NodeWithMetrics = NodeWithMetrics(
        node = Root(children.sorted()),
        metrics = childrenMetrics,
    )
}
