package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.Composable
import fleet.frontend.layout.DialogEntity
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.layout.shownDialogs
import com.jetbrains.rhizomedb.ChangeScope
import fleet.frontend.LocalPluginScope
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import noria.NoriaContext
import noria.ReadScope
import noria.composable
import noria.StateCell
import noria.model.ActionContext
import noria.scope
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.InnerList
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListItemOpts
import noria.ui.components.list.ListModel
import noria.ui.components.list.defaultListState
import noria.ui.components.list.listModel

/** What a [GotoProviderWithList] found: the items that match [query], best first. */
class GotoListResult<T>(val query: String, val items: List<T>) {
  /**
   * Built from the same query the items were matched with.
   */
  val matcher: GotoMatcher = GotoMatcher(query)
}

/**
 * A provider whose results are a list of items: it searches [items] with a [GotoMatcher], renders each one with
 * [renderItem], and [onConfirm] runs on the selected one (Enter, or a double click).
 */
abstract class GotoProviderWithList<T> : GotoProvider<GotoListResult<T>> {
  /**
   * False for rows the cursor skips.
   */
  abstract fun ReadScope.isSelectable(item: T): Boolean

  abstract fun ReadScope.heightKey(item: T): Any

  abstract fun matches(item: T, matcher: GotoMatcher): Boolean

  @Composable
  abstract fun NoriaContext.renderItem(item: T, opts: ListItemOpts, matcher: GotoMatcher)

  /** Every item the query is matched against, in the order to show them. */
  abstract suspend fun items(queryText: String, options: Map<GotoProviderSearchOption, Boolean>): List<T>

  /** Runs on the confirmed item; true closes the panel. */
  abstract fun onConfirm(actionContext: ActionContext, item: T): Boolean

  /**
   * Defaults to the item itself, so equal items share a key.
   */
  open fun key(item: T): Any = item as Any

  /** The matching items, best first; [items] order by default. */
  open fun sort(items: List<T>, matcher: GotoMatcher): List<T> = items

  open fun emptyText(): String = "Nothing found"

  /** Shown instead of the list when nothing matches. */
  @Composable
  open fun NoriaContext.emptyState() {
    gotoPanelHintLabel(emptyText())
  }

  /**
   * Emits once: every item is loaded, filtered and sorted before the limit applies, so the best
   * limit items are kept.
   */
  override suspend fun search(queryText: String, options: Map<GotoProviderSearchOption, Boolean>, limit: Int): Flow<GotoListResult<T>> = flow {
    val matcher = GotoMatcher(queryText)
    val found = sort(items(queryText, options).filter { matches(it, matcher) }, matcher)
    // limit must not be negative; take throws on a negative count.
    emit(GotoListResult(queryText, found.take(limit)))
  }

  @Composable
  override fun FocusTargetScope.resultContent(
    result: GotoListResult<T>,
    options: Map<GotoProviderSearchOption, StateCell<Boolean>>,
    onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit,
  ) {
    // With no items, only the empty state is drawn and no list state is made.
    if (result.items.isEmpty()) {
      emptyState()
      return
    }
    // Captured so the lambdas below call the provider's members, not those of the list's scope.
    val provider = this@GotoProviderWithList
    val pluginScope = LocalPluginScope.current
    // a new query starts with the first item selected
    val listState = scope(result.query) { defaultListState() }
    val model = listModel(
      items = result.items,
      keyFn = { item -> provider.key(item) },
      heightKeyFn = { item -> with(provider) { heightKey(item) } },
      selectableFn = { item -> with(provider) { isSelectable(item) } },
      state = listState,
      options = gotoPanelListViewOptions,
      matcher = result.matcher.toMatcher(),
      itemRenderer = { item, opts -> composable { with(provider) { renderItem(item, opts, result.matcher) } } },
      onConfirm = { actionContext, item -> pluginScope.confirmAndClose(actionContext) { onConfirm(it, item) } },
    )
    InnerList(model, focusable = false)
  }
}

/** Closes the go-to panels shown over [layout] (over any layout when null). */
fun ChangeScope.closeGotoPanels(layout: WindowRootLayoutEntity? = null) {
  // Deletes every shown go-to dialog; with none shown, nothing happens.
  for (dialog: DialogEntity<GotoPanel> in shownDialogs(GotoPanelDialogKey, layout)) delete(dialog)
}

/** Runs [confirm] and, when it says so, closes the go-to panels. */
internal fun PluginScope.confirmAndClose(actionContext: ActionContext, confirm: (ActionContext) -> Boolean) {
  // confirm runs at once; the close follows later in its own saga, and false leaves the panels
  // open.
  if (confirm(actionContext)) saga { change { closeGotoPanels() } }
}
