package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ItemCellColors
import fleet.frontend.LocalPluginScope
import kotlinx.coroutines.flow.Flow
import noria.NoriaContext
import noria.StateCell
import noria.composable
import noria.model.ActionContext
import noria.model.ThemeKey
import noria.onDestroy
import noria.scope
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.InnerList
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListItemOpts
import noria.ui.components.list.ListModel
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.defaultListState
import noria.ui.components.list.listModel

/** What a [GotoProviderWithSeparatedGroups] found: the items that match [query], in the order to show them. */
class GotoProviderWithSeparatedGroupsResult<T>(val query: String, val items: List<T>) {
  val matcher: GotoMatcher = GotoMatcher(query)
}

/** A row of the list of a [GotoProviderWithSeparatedGroups]: an item, or the separator before a new group. */
sealed class GotoProviderWithSeparatedGroupsItem {
  /** [item], with the title of the group it starts, if it is the first of one. */
  data class Item<T>(val item: T, val groupTitle: String?) : GotoProviderWithSeparatedGroupsItem()

  /**
   * index is the input position of the item it precedes, which also keeps separators distinct as
   * list keys.
   */
  data class Separator(val index: Int) : GotoProviderWithSeparatedGroupsItem()
}

/**
 * A provider whose results fall into groups ([groupTitle]), shown one after another with a separator between them.
 * The selection is followed ([onListSelectionChange]); the panel closing without a confirmed item runs [onCancel].
 */
abstract class GotoProviderWithSeparatedGroups<T> : GotoProvider<GotoProviderWithSeparatedGroupsResult<T>> {
  /**
   * Kept on the provider, not per result, so it outlives each redraw of the list.
   */
  private var confirmed = false

  abstract override suspend fun search(
    queryText: String,
    options: Map<GotoProviderSearchOption, Boolean>,
    limit: Int,
  ): Flow<GotoProviderWithSeparatedGroupsResult<T>>

  /**
   * Adjacent items with equal titles form one group; null counts as a title of its own.
   */
  abstract fun groupTitle(item: T): String?

  abstract fun itemName(item: T): String

  /** Runs on the confirmed item; true closes the panel. */
  abstract fun onConfirm(actionContext: ActionContext, confirmedItem: T): Boolean

  open fun NoriaContext.listViewOptions(): ListViewOptions = gotoPanelListViewOptions

  open suspend fun onListSelectionChange(selectedItem: T) {}

  open fun onCancel(actionContext: ActionContext) {}

  open fun emptyText(): String = "Nothing found"

  open fun itemIcon(item: T): ThemeKey<String>? = null

  open fun tailText(item: T): String? = null

  open fun tailTooltip(item: T): String? = null

  open val indentItemsWithoutIcons: Boolean get() = false

  /** Drawn at the end of the row of [item]. */
  open fun NoriaContext.itemDecoration(item: T, listItem: GotoProviderWithSeparatedGroupsItem?, opts: ListItemOpts, colors: ItemCellColors) {}

  /** The rows for [items]: each group after the first starts with a separator. */
  fun rows(items: List<T>): List<GotoProviderWithSeparatedGroupsItem> = buildList {
    // Unit marks that no item has been seen yet, since null is a valid title.
    var previous: Any? = Unit
    items.forEachIndexed { i, item ->
      val title = groupTitle(item)
      // A title change starts a group, e.g. titles [A, A, B] give Item(A), Item(null),
      // Separator(2), Item(B); [A, B, A] gives three groups.
      if (previous != Unit && title != previous) add(GotoProviderWithSeparatedGroupsItem.Separator(i))
      // Only the first item of a group carries its title.
      add(GotoProviderWithSeparatedGroupsItem.Item(item, title.takeIf { it != previous }))
      previous = title
    }
  }

  @Composable
  override fun FocusTargetScope.resultContent(
    result: GotoProviderWithSeparatedGroupsResult<T>,
    options: Map<GotoProviderSearchOption, StateCell<Boolean>>,
    onRenderLastItem: (ListModel<*>, ListActions<*>) -> Unit,
  ) {
    val provider = this@GotoProviderWithSeparatedGroups
    val pluginScope = LocalPluginScope.current
    // Registered before the empty check, so onCancel also runs when an empty result goes away
    // unconfirmed.
    onDestroy { if (!confirmed) onCancel(ActionContext.EMPTY) }
    if (result.items.isEmpty()) {
      gotoPanelHintLabel(emptyText())
      return
    }
    val rows = rows(result.items)
    val listState = scope(result.query) { defaultListState() }
    // Rows are their own keys, so equal rows share a key and separators differ by index.
    val model = listModel(
      items = rows,
      keyFn = { row -> row },
      heightKeyFn = { row -> row is GotoProviderWithSeparatedGroupsItem.Separator },
      selectableFn = { row -> row is GotoProviderWithSeparatedGroupsItem.Item<*> },
      state = listState,
      options = listViewOptions(),
      matcher = result.matcher.toMatcher(),
      itemRenderer = { row, opts -> composable { renderRow(row, opts, result.matcher) } },
      onConfirm = { actionContext, row ->
        @Suppress("UNCHECKED_CAST")
        val item = (row as? GotoProviderWithSeparatedGroupsItem.Item<T>)?.item
        if (item != null) pluginScope.confirmAndClose(actionContext) {
          // Records the result; only true closes the panels and keeps onCancel from running.
          confirmed = onConfirm(it, item)
          confirmed
        }
      },
    )
    // the cursor starts on the first item that can take it: that one is followed too
    val cursor = model.cursorIndex(read(listState))
    @Suppress("UNCHECKED_CAST")
    val selected = if (cursor < 0) null else (model.item(cursor) as? GotoProviderWithSeparatedGroupsItem.Item<T>)?.item
    composable {
      // Keyed on the item: a new selection cancels the running callback and starts one for the new
      // item; null starts nothing.
      LaunchedEffect(selected) {
        if (selected != null) provider.onListSelectionChange(selected)
      }
    }
    InnerList(model, focusable = false)
  }

  @Composable
  private fun NoriaContext.renderRow(row: GotoProviderWithSeparatedGroupsItem, opts: ListItemOpts, matcher: GotoMatcher) {
    when (row) {
      is GotoProviderWithSeparatedGroupsItem.Separator -> gotoPanelResultListSeparator()
      is GotoProviderWithSeparatedGroupsItem.Item<*> -> {
        @Suppress("UNCHECKED_CAST")
        val item = row.item as T
        gotoPanelListCell(opts) { colors ->
          GotoResultCell(colors, this@GotoProviderWithSeparatedGroups, item, matcher, opts, row)
        }
      }
    }
  }
}
