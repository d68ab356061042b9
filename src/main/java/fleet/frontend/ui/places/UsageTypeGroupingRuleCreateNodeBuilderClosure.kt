/*
 * Creates usage-type group nodes for the single access string captured at construction. Each call
 * wraps the sorted children of that access in a UsageType node. It drops groups that end up with
 * no children.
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

class UsageTypeGroupingRuleCreateNodeBuilderClosure internal constructor(private val access: String) : PlacesTreeNodeBuilder {
    override fun build(
        children: List<PlacesTreeNode>,
        childrenMetrics: BoundedOpenMap<PlacesTreeMetricsKey, Long>,
        activeFilters: PersistentSet<PlacesFilterEntity>,
    ): NodeWithMetrics? = when {
        // With no children, no group node is produced, so an empty access group leaves the tree
        // instead of showing a zero count.
        children.isEmpty() -> null
        else -> {
            // Children are sorted before wrapping, and the children's metrics are reused as the
            // group's metrics.
            NodeWithMetrics(
                node = UsageType(access, children.sorted()),
                metrics = childrenMetrics
            )
        }
    }
}
