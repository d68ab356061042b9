/*
 * Builds the goto-tool result list, or shows a "No tools found" hint when it would be empty.
 * Active tools come first, then open-tool actions, with each group's first item relabeled "Active"
 * or "New". The merged list drives a list model whose key closure gets the plugin scope and window
 * entity from the current context, and whose render closure gets the list and the result's
 * matcher.
 */
package fleet.frontend.ui.gotoPanel

import com.jetbrains.rhizomedb.exists
import fleet.frontend.localPluginScope
import fleet.frontend.ui.layout.window.localWindowEntity
import noria.NoriaContext
import noria.composable
import noria.noriaContext
import noria.scope
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.InnerList
import noria.ui.components.list.defaultListState
import noria.ui.components.list.listModel

internal class GotoToolProviderResultContentClosure(
    private val result: GotoToolResult,
    private val resultScope: FocusTargetScope,
) : (NoriaContext) -> Unit {
    override fun invoke(boundary: NoriaContext) {
        with(boundary) {
            // Tools whose entity no longer exists are dropped before anything is counted, so they
            // never get a row or the "Active" label.
            val activeTools = result.activeTools.filter { exists(it.entity) }
            val openActions = result.openToolActions
            val sortedResults = buildList<GotoToolItem> {
                if (activeTools.isNotEmpty()) {
                    // Only the first item carries the group label, e.g. three active tools give
                    // "Active", tool 2, tool 3.
                    add(activeTools.first().copy(label = "Active"))
                    addAll(activeTools.drop(1))
                }
                if (openActions.isNotEmpty()) {
                    val first = openActions.first()
                    val withLabel = first.copy(label = "New")
                    // The separator goes only between two groups, so with no active tools the
                    // "New" item starts the list.
                    if (activeTools.isNotEmpty()) {
                        add(GotoToolItem.Separator())
                    }
                    add(withLabel)
                    addAll(openActions.drop(1))

                }
            }
            val pluginScope = getCurrent(localPluginScope)
            val windowEntity = getCurrent(localWindowEntity)
            val itemMatcher = result.matcher.toMatcher()
            // The check uses the filtered tools, so a result whose tools have all vanished and has
            // no open actions shows the hint.
            if (openActions.isEmpty() && activeTools.isEmpty()) {
                composable { noriaContext().gotoPanelHintLabel("No tools found") }
            } else {
                // list state is keyed by the query, so a new query starts with a fresh state
                val listState = scope(result.query) {
                    defaultListState()
                }
                val listModel = listModel(
                    itemCount = sortedResults.size,
                    listState = listState,
                    options = gotoPanelListViewOptions,
                    keyInfo = GotoToolProviderResultContentListModelClosure1x1(pluginScope, windowEntity),
                    renderer = GotoToolProviderResultContentListModelClosure1x2(sortedResults, itemMatcher),
                )
                resultScope.InnerList(listModel, focusable = true)
            }
        }
    }
}
