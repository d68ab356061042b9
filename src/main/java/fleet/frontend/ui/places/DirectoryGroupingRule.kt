/*
 * Groups places by their enclosing folders. For each place it derives a chain of (address, name)
 * keys, one per ancestor folder, and then builds a Directory node for each key from the children
 * grouped under it. Paths relative to a root produce keys from the root down, and other addresses
 * use all their parents. When the merge setting is on, a folder whose only child is a folder
 * becomes one node with a joined name.
 */
package fleet.frontend.ui.places

import andel.intervals.toReversedList

import fleet.api.FileAddress
import fleet.api.child
import fleet.api.name
import fleet.api.parents
import fleet.common.fs.relativePath
import fleet.common.places.PlaceEntity
import fleet.common.places.PlacesFilterEntity
import fleet.common.places.fileDescriptor
import fleet.common.util.fileAddress
import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.places.NodeWithMetrics
import fleet.frontend.places.PlacesTreeMetricsKey
import fleet.frontend.places.PlacesTreeNode
import fleet.frontend.places.PlacesTreeNodeBuilder
import fleet.frontend.places.PresentableGroupingRule
import fleet.frontend.places.sorted
import fleet.frontend.settings.queryFrontendSettings
import fleet.util.openmap.BoundedOpenMap

import kotlinx.collections.immutable.PersistentSet

internal data object DirectoryGroupingRule : PresentableGroupingRule<Pair<FileAddress, String>> {
  override val priority: Long = 3

  override suspend fun calcGroupingKeys(place: PlaceEntity): List<Pair<FileAddress, String>> {
    // A place without a file descriptor gets no keys, so it falls under no folder.
    val fileAddress = place.fileDescriptor?.fileAddress ?: return emptyList()
    val relativePath = fileAddress.relativePath()
    return if (relativePath != null) {
      // One key per enclosing folder, from the root down to the file's parent
      if (relativePath.components.isNotEmpty()) {
        // Example: root R and components [src, app, Main.kt]. Dropping the last component leaves
        // [src, app], and the fold yields (R, R.name), (R/src, "src") and (R/src/app, "app"). The
        // file's own name never becomes a key.
        relativePath.components.dropLast(1)
          .runningFold(relativePath.root to relativePath.root.name) { (parent, _), name -> parent.child(name) to name }
      }
      else {
        // With no components the address is the root itself, so there are no folder keys.
        emptyList()
      }
    }
    else {
      // Every parent becomes a key, in the reverse of the order that parents returns them.
      fileAddress.parents.map { it to it.name }.toReversedList()
    }
  }

  override val presentation: String = "Folder"

  override fun createNodeBuilder(key: Pair<FileAddress, String>): PlacesTreeNodeBuilder = object : PlacesTreeNodeBuilder {
    override fun build(
      children: fleet.util.bifurcan.List<PlacesTreeNode>,
      childrenMetrics: BoundedOpenMap<PlacesTreeMetricsKey, Long>,
      activeFilters: PersistentSet<PlacesFilterEntity>,
    ): NodeWithMetrics? {
      val (fileAddress, name) = key
      // A folder with nothing under it produces no node at all.
      if (children.isEmpty()) return null
      if (children.size == 1) {
        val onlyChild = children.single()
        if (onlyChild is Directory && queryFrontendSettings(FleetFrontendSettingsKeys.mergeDirectoriesInPlacesTree)) {
          // Example: "src" whose only child is folder "app" becomes a single node "src/app",
          // keeping the child's address and children.
          return NodeWithMetrics(onlyChild.copy(name = "$name/${onlyChild.name}"), childrenMetrics)
        }
      }
      // Children are sorted before the node is built, and the children's metrics are passed
      // through unchanged.
      return NodeWithMetrics(Directory(name, fileAddress, children.sorted()), childrenMetrics)
    }
  }
}
