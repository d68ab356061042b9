/*
 * Builds a tree bottom-up: each Node builds its children, drops those yielding null, sums their
 * metrics per key and passes both to its own builder, caching the result per active filter set.
 */
package fleet.frontend.ui.places

import fleet.common.places.PlacesFilterEntity
import fleet.frontend.places.NodeWithMetrics
import fleet.frontend.places.PlacesTreeMetricsKey
import fleet.frontend.places.PlacesTreeNodeBuilder
import fleet.util.bifurcan.List
import fleet.util.openmap.Key
import fleet.util.openmap.MutableBoundedOpenMap
import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet

internal data class Node(val builder: PlacesTreeNodeBuilder, val children: PersistentMap<Any, Node>) {
  // Last built result together with the filters it was built for
  private var cache: Pair<PersistentSet<PlacesFilterEntity>, NodeWithMetrics?>? = null
  fun build(activeFilters: PersistentSet<PlacesFilterEntity>): NodeWithMetrics? {
    // Equal filters return the cached result even when it is null, so a pruned subtree is not
    // rebuilt.
    cache?.let { (cachedActiveFilters, builtNode) ->
      if (activeFilters == cachedActiveFilters) {
        return builtNode
      }
    }
    val (childNodes, childrenMetrics) = children.values.mapNotNull {
      it.build(activeFilters)?.let { (node, metrics) -> node to metrics }
    }.unzip()
    val metrics = MutableBoundedOpenMap.emptyBounded<PlacesTreeMetricsKey, Long>().apply {
      // Children reporting 3 and 2 for one key give 5; a key missing so far starts at 0.
      childrenMetrics.forEach { childMetrics ->
        (childMetrics.asMap() as Map<Key<Long, PlacesTreeMetricsKey>, Long>).forEach { entry ->
          update(entry.key) { (it ?: 0L) + entry.value }
        }
      }
    }
    val node = builder.build(childNodes, metrics, activeFilters)
    cache = activeFilters to node
    return node
  }
}
