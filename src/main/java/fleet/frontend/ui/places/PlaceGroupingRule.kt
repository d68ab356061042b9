/*
 * Groups places by their place and file address text, giving each entity exactly one key, and
 * builds a File node for each key. Unless childless is set, a key with no child nodes builds to
 * null and is left out of the tree.
 */
package fleet.frontend.ui.places

import fleet.common.places.Place
import fleet.common.places.PlaceEntity
import fleet.common.places.PlacesFilterEntity
import fleet.frontend.places.GroupingRule
import fleet.frontend.places.NodeWithMetrics
import fleet.frontend.places.PlacesTreeMetricsKey
import fleet.frontend.places.PlacesTreeNode
import fleet.frontend.places.PlacesTreeNodeBuilder
import fleet.frontend.places.sorted
import fleet.kernel.plugins.PluginScope
import fleet.util.bifurcan.List
import fleet.util.openmap.BoundedOpenMap
import kotlinx.collections.immutable.PersistentSet

data class PlaceGroupingRule(val childless: Boolean, private val pluginScope: PluginScope) : GroupingRule<Pair<Place, String>> {
  override val priority: Long = 2
  override suspend fun calcGroupingKeys(place: PlaceEntity): kotlin.collections.List<Pair<Place, String>> {
    return listOf(place.place to place.fileAddressPresentation)
  }

  override fun createNodeBuilder(key: Pair<Place, String>): PlacesTreeNodeBuilder {
    val (place, fileAddressPresentation) = key
    return object : PlacesTreeNodeBuilder {
      override fun build(
        children: List<PlacesTreeNode>,
        childrenMetrics: BoundedOpenMap<PlacesTreeMetricsKey, Long>,
        activeFilters: PersistentSet<PlacesFilterEntity>,
      ): NodeWithMetrics? {
        return if (!childless && children.isEmpty()) {
          null
        } else {
          // Children are sorted before being stored in the File node.
          NodeWithMetrics(
            File(place, fileAddressPresentation, children.sorted(), pluginScope),
            childrenMetrics.assoc(PlacesTreeFilesMetrics, childrenMetrics[PlacesTreeFilesMetrics]?.plus(1) ?: 1)
          )
        }
      }
    }
  }
}
