/*
 * Registers the view type that shows a places collection as a tree, and draws it. The tab location
 * is stored as one string through placesViewLocationSerializer. On open, the view renders
 * PlacesView, which finds the collection and builds its tree in the background with
 * buildPlacesTree. It then hands selection and activation to each node's navigate.
 */
package fleet.frontend.ui.places

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.currentQuery
import com.jetbrains.rhizomedb.queryContextElement
import fleet.common.places.PlaceEntity
import fleet.common.places.PlacesCollectionEntity
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.components.popupItemCellColors
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.window
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.stringSerializer
import fleet.frontend.navigation.tabOf
import fleet.frontend.navigation.viewType
import fleet.frontend.places.PlacesTreeNode
import fleet.kernel.deprecatedUid
import fleet.kernel.plugins.ContributionScope
import kotlinx.coroutines.withContext
import noria.composable
import noria.model.ActionContext
import noria.ui.components.tree.Tree

/**
 * Fields are joined with the NUL character: (c1, true, foo) is written as c1, true and foo
 * separated by NULs, and read back field by field. Only the text true reads as true, a missing
 * field gives false or null, and the uid always comes back as a String.
 */
private val placesViewLocationSerializer = stringSerializer<PlacesViewLocation>(
  "fleet.frontend.ui.places.PlacesViewLocation",
  write = { "${it.collectionUid}\u0000${it.allowGrouping}\u0000${it.subject ?: ""}" },
  read = { s -> s.split('\u0000').let { PlacesViewLocation(it[0], it.getOrNull(1) == "true", it.getOrNull(2)) } },
)

/** The places view: the places of a collection as a tree; a click previews a place, a double click or Enter opens it. */
fun ContributionScope.placesView() {
  viewType(placesViewTypeId, placesViewLocationSerializer) {
    displayName = "Places"
    Open {
      val location = location
      val view = viewEntity
      // With a subject, the tab title becomes that subject in quotes, for example "foo" for foo;
      // without one it stays Places.
      location.subject?.let { displayName = "\"$it\"" }
      render { context, _ -> context.composable { PlacesView(location, view) } }
    }
  }
}

@Composable
private fun PlacesView(location: PlacesViewLocation, view: ViewEntity<*>) {
  val pluginScope = LocalPluginScope.current
  // Draws nothing when no collection has the stored uid.
  val collection = PlacesCollectionEntity.all().firstOrNull { it.deprecatedUid() == location.collectionUid } ?: return
  val places = PlaceEntity.all().filter { it.collection == collection }
  // The current query is carried into the build, so its entity reads run in the same query context
  // as this composition.
  val query = currentQuery()
  // The tree is built again whenever the list of places changes. Until the first build ends, root
  // is null and nothing is drawn.
  val root by produceState<PlacesTreeNode?>(null, places) {
    val rules = if (location.allowGrouping) listOf(DirectoryGroupingRule, PlaceGroupingRule(false, pluginScope)) else emptyList()
    value = withContext(queryContextElement(query)) { buildPlacesTree(places, rules, pluginScope) }
  }
  val background = LocalTheme.current[ThemeKeys.editorBackground]
  val item = root?.toTreeItem({ popupItemCellColors(it) }, background, { _, _, _ -> }) ?: return
  val tab = tabOf(view)
  val actionContext = ActionContext(mapOf(FleetDataKeys.window to tab?.window()))
  // Selecting a node previews it and activating it opens it. Both pass this tab as the source
  // layout and no tab group.
  Tree(item,
       onSelect = { it.navigate(actionContext, null, tab, preview = true) },
       onActivate = { it.navigate(actionContext, null, tab, preview = false) },
       modifier = Modifier.fillMaxSize().background(background))
}
