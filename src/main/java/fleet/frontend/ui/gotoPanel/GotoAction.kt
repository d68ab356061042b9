/*
 * Builds the Go to Action tab of the goto panel. The companion object is the tab's factory and
 * makes an ActionsGotoProvider tied to the context where the panel opened and to the current
 * plugin scope. items collects the enabled actions of that context once per id, and sort orders
 * them by match degree, then by recency, then by name. onConfirm starts a saga that closes the
 * panel, records the action as recent and then runs it in the panel's original context.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.Composable
import fleet.compose.theme.components.shortcutText
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.collectActions
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.read
import fleet.kernel.saga
import noria.NoriaContext
import noria.ReadScope
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.ActionPresentation
import noria.model.ThemeKey
import noria.model.Trigger
import noria.model.performAction

/** A row of Go to Action: an action available in the panel's context, as it shows there, with its shortcut. */
data class GotoActionItem(val action: Action, val presentation: ActionPresentation, val shortcut: String?)

/**
 * Go to Action: the actions available where the panel was opened, with their shortcuts; the query filters them by
 * name and aliases, recently run ones come first; Enter closes the panel and runs the selected action there.
 */
class ActionsGotoProvider(
  private val actionContext: ActionContext,
  private val pluginScope: PluginScope,
) : GotoProviderWithSimpleList<GotoActionItem>() {

  /**
   * The companion is this tab's factory, so the class name itself can be registered as a
   * GotoProviderFactory. Its trigger is the same action id that items leaves out of the list.
   */
  companion object : GotoProviderFactory<GotoListResult<GotoActionItem>> {
    override val name: String get() = "Actions"
    override val plaqueText: String? get() = null
    override val trigger: Trigger get() = GotoPanelActionIds.ShowGotoActionPanel
    override val useSelectionForInitialQuery: Boolean get() = false
    override val reuseQueryFromOtherProviders: Boolean get() = true
    override val ReadScope.placeholderText: String get() = "Search actions"

    /**
     * Reads the plugin scope from the composition local, so this must run inside composition.
     * Every later read of actions and recents goes through that scope.
     */
    @Composable
    override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<GotoListResult<GotoActionItem>> =
      ActionsGotoProvider(actionContext, LocalPluginScope.current)
  }

  /**
   * Reads the context's actions once, inside a read of the plugin scope. It keeps the enabled ones
   * and drops the action that opens this panel. seen.add returns false for an id already added, so
   * only the first entry of each id stays: two entries with id X give one row. Shortcuts are
   * computed here once per row.
   */
  override suspend fun items(queryText: String, options: Map<GotoProviderSearchOption, Boolean>): List<GotoActionItem> {
    val seen = HashSet<ActionId>()
    return pluginScope.read { collectActions(actionContext) }
      .filter { (action, presentation) -> presentation.enabled && action.id != GotoPanelActionIds.ShowGotoActionPanel && seen.add(action.id) }
      .map { (action, presentation) -> GotoActionItem(action, presentation, actionShortcut(action)) }
  }

  /**
   * With an empty query, recent actions come first in recent-list order, and the rest follow
   * alphabetically with case ignored. With a query, the highest match degree wins, and recency and
   * then name break ties.
   */
  override fun sort(items: List<GotoActionItem>, matcher: GotoMatcher): List<GotoActionItem> {
    val recent = pluginScope.read { recentActionIds() }
    // Uses the position in the recent list, so index 0 sorts first. Actions not in the list get
    // Int.MAX_VALUE and come after every recent one. For recent [B, A]: B gives 0, A gives 1, C
    // gives MAX.
    fun recency(item: GotoActionItem): Int = recent.indexOf(item.action.id).let { if (it < 0) Int.MAX_VALUE else it }
    return when {
      matcher.isEmpty -> items.sortedWith(compareBy<GotoActionItem>({ recency(it) }, { it.presentation.name.lowercase() }))
      else -> items.sortedWith(compareByDescending<GotoActionItem> { degree(it, matcher) }
                                 .thenBy { recency(it) }
                                 .thenBy { it.presentation.name.lowercase() })
    }
  }

  /**
   * Takes the best degree over the name and all aliases, so an exact alias match (1000) beats a
   * loose name match. The list always holds the name, so maxOf never sees an empty list.
   */
  private fun degree(item: GotoActionItem, matcher: GotoMatcher): Int =
    (listOf(item.presentation.name) + item.presentation.nameAliases).maxOf { matcher.matchingDegree(it) }

  /**
   * Action ids are unique among the rows because items drops repeated ids.
   */
  override fun key(item: GotoActionItem): Any = item.action.id

  override fun itemName(item: GotoActionItem): String = item.presentation.name

  override fun synonyms(item: GotoActionItem): List<String> = item.presentation.nameAliases

  override fun itemIcon(item: GotoActionItem): ThemeKey<String>? = item.presentation.icon

  override fun rightText(item: GotoActionItem): String? = item.shortcut

  override fun emptyText(): String = "No actions found"

  @Composable
  override fun NoriaContext.emptyState() = GotoActionActionsListClosure2(this)

  /**
   * Copies the id and the provider's own action context before the saga, so the action runs where
   * the panel was opened. Closing the panel and recording the recent action happen in one change,
   * before performAction.
   */
  override fun onConfirm(actionContext: ActionContext, item: GotoActionItem): Boolean {
    val id = item.action.id
    val context = this.actionContext
    pluginScope.saga {
      change {
        closeGotoPanels()
        rememberRecentAction(id)
      }
      performAction(context, id)
    }
    return false
  }
}

/** The shortcut that starts [action] in the default keymap: of its id, else of its first bound trigger. */
internal fun actionShortcut(action: Action): String? =
  (listOf<Trigger>(action.id) + action.triggers).firstNotNullOfOrNull { shortcutText(it) }
