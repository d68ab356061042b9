/*
 * Supplies the goto panel's Tools tab. A search turns the query text into one matcher, then picks
 * open tool views and enabled new-tool actions whose names match it. Both lists are packed, with
 * that matcher, into a GotoToolResult that reaches the caller as a Flow. The companion object
 * describes the tab and builds one provider per action context, and resultContent hands each
 * result to a boundary for drawing.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.Composable
import fleet.frontend.actions.collectActions
import fleet.frontend.layout.NEW_TOOL_ACTION_TAG
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.displayName
import fleet.frontend.navigation.isTool
import fleet.kernel.rete.asValuesFlow
import fleet.kernel.rete.query
import kotlinx.coroutines.flow.Flow
import noria.NoriaContext
import noria.OptOutFromScopes
import noria.ReadScope
import noria.StateCell
import noria.model.ActionContext
import noria.model.FleetActionIds
import noria.model.Trigger
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListModel
import noria.ui.core.boundary

class GotoToolProvider(
  val actionContext: ActionContext,
) : GotoProvider<GotoToolResult> {

  /**
   * Always true, which fits search returning a Flow built by asValuesFlow rather than a single
   * list.
   */
  override val reactive: Boolean
    get() = true

  override suspend fun search(queryText: String, options: Map<GotoProviderSearchOption, Boolean>, limit: Int): Flow<GotoToolResult> {
    // The same matcher drives both filters below and is stored in the result, so the rows can
    // highlight exactly what matched here.
    val matcher = GotoMatcher(queryText)
    return query {
      // A tool matches on its display name or on its header tooltip; a null tooltip counts as no
      // match, because the let gives null and null == true is false.
      val tools = ViewEntity.all()
        .filter { it.isTool() }
        .filter { tool ->
          matcher.matches(tool.displayName()) ||
          tool.headerDescriptor.provider().tooltipText?.let { matcher.matches(it) } == true
        }
        .sortedWith(GotoToolProviderSearchInvokeInlinedSortedByDescendingClosure2x1())
        .map { GotoToolItem.ActiveTool(it) }

      // An action is kept only if it has NEW_TOOL_ACTION_TAG, is enabled, and its name or any
      // alias matches; only the first part of each pair goes into the item.
      val actions = collectActions(actionContext)
        .filter { (_, presentation) ->
          presentation.tags.contains(NEW_TOOL_ACTION_TAG) &&
          presentation.enabled &&
          (matcher.matches(presentation.name) ||
           presentation.nameAliases.any { matcher.matches(it) })
        }
        .sortedWith(GotoToolProviderSearchInvokeInlinedSortedByClosure2x1())
        .map { (tool, _) ->
          GotoToolItem.OpenToolAction(tool)
        }

      // Tools and actions stay in separate lists inside the result, next to the query text and
      // matcher.
      GotoToolResult(queryText, matcher, tools, actions)
    }.asValuesFlow()
  }

  @Composable
  @OptOutFromScopes
  override fun FocusTargetScope.resultContent(
    result: GotoToolResult,
    options: Map<GotoProviderSearchOption, StateCell<Boolean>>,
    onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit,
  ) {
    // The closure gets the result and this focus scope, and does the drawing inside the boundary.
    boundary(GotoToolProviderResultContentClosure(result, this))
  }

  companion object : GotoProviderFactory<GotoToolResult> {
    override val name: String
      get() = "Tools"

    override val ReadScope.placeholderText: String
      get() = "Search tools"

    /**
     * The first query never comes from the editor selection, but it may reuse a query typed in
     * another provider.
     */
    override val useSelectionForInitialQuery: Boolean
      get() = false

    override val trigger: Trigger
      get() = FleetActionIds.ShowGotoToolPanel.id

    @Composable
    override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<GotoToolResult> =
      GotoToolProvider(actionContext)

    override val plaqueText: String?
      get() = null

    override val reuseQueryFromOtherProviders: Boolean
      get() = true

  }

}
