// Stand-in for noria.ui.components.list: a list model (items, their keys, which can take the cursor, how each is
// drawn, what Enter does on it), the list's state (the key under the cursor), and InnerList, a lazy column that moves
// its cursor with Up/Down and confirms with Enter, also when these keys come from a text field of the same focus target.
package noria.ui.components.list

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.foundation.FocusDataReader
import fleet.compose.foundation.focusDataReader
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.text.TextMatching
import noria.ClosureContext
import noria.NoriaContext
import noria.StateCell
import noria.composable
import noria.model.ActionContext
import noria.model.CommonTrigger
import noria.model.KeyStroke
import noria.model.Keymap
import noria.model.Trigger
import noria.model.performFirstAction
import noria.noriaContext
import noria.readNonReactive
import noria.state
import noria.ui.components.FadeOptions
import noria.ui.components.FocusTargetScope
import noria.ui.components.KeyHandler

/** The state of a list: the key of the item under the cursor (null: the first item that can take it). */
data class ListState(val cursorKey: Any? = null)

/** A list state kept by this place of the composition, the cursor first on the item of key [cursorKey]. */
fun NoriaContext.defaultListState(cursorKey: Any? = null): StateCell<ListState> = state { ListState(cursorKey) }

/** How a list shows. */
data class ListViewOptions(
  val hideInactiveHorizontalScrollbar: Boolean = false,
  val hideInactiveVerticalScrollbar: Boolean = false,
  val bottomEdge: Boolean = true,
  val stickyHeaders: Boolean = true,
  val scrollToSelection: Boolean = true,
  val contentPadding: PaddingValues = PaddingValues(0.dp),
  val itemSpacing: Dp = 0.dp,
  val enableLoadingBar: Boolean = false,
  val fade: FadeOptions? = null,
)

fun defaultListItemSpacing(): Dp = 2.dp

/** An item of a list and how it is drawn. */
class ListItem(
  val item: Any?,
  val renderer: (NoriaContext, ListItemOpts) -> Unit = { _, _ -> },
)

/**
 * What the list knows of an item: its [key], whether it can take the cursor, what Enter (or a double click) does on it,
 * given the action context of the list (null: the Confirm action of that context).
 */
class ListItemKeyInfo(
  val key: Any?,
  val selectable: Boolean = true,
  val onConfirm: ((ActionContext) -> Unit)? = null,
)

/** How an item is drawn: its place, whether it is under the cursor, hovered, in a focused list; [matcher] marks the matched text. */
class ListItemOpts(
  val index: Int,
  val key: Any?,
  override val selected: Boolean,
  override val hovered: Boolean,
  override val focused: Boolean,
  val isLast: Boolean,
  val actions: ListActions<*>,
  val matcher: TextMatching.Matcher? = null,
) : ItemOpts

internal class Entry(val key: Any?, val item: Any?, val selectable: Boolean, val heightKey: Any?, val onConfirm: ((ActionContext) -> Unit)?,
                    val render: (NoriaContext, ListItemOpts) -> Unit)

/** The items of a list, read when drawn: [size] of them, their cursor kept in [state]. */
class ListModel<T> internal constructor(
  val size: Int,
  val state: StateCell<ListState>,
  val options: ListViewOptions,
  private val entryAt: (Int) -> Entry,
  private val cursorFn: (Any?) -> Any?,
  private val matcher: TextMatching.Matcher? = null,
) {
  internal val itemMatcher: TextMatching.Matcher? get() = matcher

  private val entries = arrayOfNulls<Entry>(size)

  private fun entry(index: Int): Entry = entries[index] ?: entryAt(index).also { entries[index] = it }

  fun key(index: Int): Any? = entry(index).key

  @Suppress("UNCHECKED_CAST")
  fun item(index: Int): T = entry(index).item as T

  fun isSelectable(index: Int): Boolean = entry(index).selectable

  fun listItem(index: Int): ListItem = entry(index).let { ListItem(it.item, it.render) }

  fun indexOfKey(key: Any?): Int = (0 until size).firstOrNull { key(it) == key } ?: -1

  /** The index under the cursor, as [listState] gives it: the first selectable item when its key is not in the list; -1 when none. */
  fun cursorIndex(listState: ListState = state.readNonReactive()): Int {
    val index = listState.cursorKey?.let(::indexOfKey) ?: -1
    if (index >= 0 && isSelectable(index)) return index
    return (0 until size).firstOrNull(::isSelectable) ?: -1
  }

  /** The item under the cursor. */
  fun cursorItem(): ListItem? = cursorIndex().takeIf { it >= 0 }?.let(::listItem)

  /** The selected items: the one under the cursor. */
  fun selectedItems(): List<ListItem> = listOfNotNull(cursorItem())

  /** What the cursor item gives to the detail of a main-detail view (see InnerMainDetail). */
  fun cursorValue(): Any? = cursorIndex().takeIf { it >= 0 }?.let { cursorFn(entry(it).item) }

  internal fun heightKey(index: Int): Any? = entry(index).heightKey
  internal fun onConfirm(index: Int): ((ActionContext) -> Unit)? = entry(index).onConfirm
  internal fun render(index: Int): (NoriaContext, ListItemOpts) -> Unit = entry(index).render

  val actions: ListActions<T> = ListActions(this)
}

/** What can be done on a list: move its cursor, confirm the item under it. */
class ListActions<T> internal constructor(val model: ListModel<T>) {
  internal var context: () -> ActionContext? = { null }

  fun setCursor(key: Any?) = model.state.update { it.copy(cursorKey = key) }

  fun setCursorIndex(index: Int) {
    if (index in 0 until model.size && model.isSelectable(index)) setCursor(model.key(index))
  }

  /** Moves the cursor [delta] selectable items on, round the ends. */
  fun moveCursor(delta: Int) {
    val size = model.size
    if (size == 0) return
    val start = model.cursorIndex()
    var index = if (start < 0) 0 else start
    val step = if (delta < 0) -1 else 1
    repeat(kotlin.math.abs(delta)) {
      var next = index
      for (i in 0 until size) {
        next = (next + step + size) % size
        if (model.isSelectable(next)) break
      }
      index = next
    }
    setCursorIndex(index)
  }

  fun cursorUp() = moveCursor(-1)
  fun cursorDown() = moveCursor(1)

  /**
   * Confirms the item under the cursor: what its key info gives for Enter, else the first action that [trigger]
   * starts in the list's context. Whether something ran.
   */
  fun confirm(trigger: Trigger = CommonTrigger.Confirm): Boolean {
    val index = model.cursorIndex()
    val context = context()
    if (trigger == CommonTrigger.Confirm && index >= 0) {
      model.onConfirm(index)?.let {
        it(context ?: ActionContext.EMPTY)
        return true
      }
    }
    if (context == null) return false
    return performFirstAction(context, listOf(trigger)) != null
  }
}

private val listTriggers = setOf(
  CommonTrigger.ArrowUp, CommonTrigger.ArrowDown, CommonTrigger.Confirm, CommonTrigger.AlternativeConfirm,
  CommonTrigger.OpenInTab, CommonTrigger.ToggleGotoPreview,
)

/** Up and Down move the cursor; Enter (and the list's other triggers) confirm in the list's context. */
internal fun ListActions<*>.handleKey(event: KeyEvent, keymap: Keymap = Keymap.Default): Boolean {
  if (event.type != KeyEventType.KeyDown) return false
  val triggers = keymap.triggers(KeyStroke.of(event)).filter { it in listTriggers }
  for (trigger in triggers) {
    when (trigger) {
      CommonTrigger.ArrowUp -> { cursorUp(); return true }
      CommonTrigger.ArrowDown -> { cursorDown(); return true }
      else -> if (confirm(trigger)) return true
    }
  }
  return false
}

/** A list of [items]; [itemRenderer] draws each. */
fun <T> NoriaContext.listModel(
  items: List<T>,
  keyFn: ClosureContext.(T) -> Any,
  heightKeyFn: ClosureContext.(T) -> Any? = { null },
  selectableFn: ClosureContext.(T) -> Boolean = { true },
  state: StateCell<ListState> = defaultListState(),
  options: ListViewOptions = ListViewOptions(),
  cursorFn: ClosureContext.(T) -> Any? = { it },
  matcher: TextMatching.Matcher? = null,
  onConfirm: ((ActionContext, T) -> Unit)? = null,
  itemRenderer: NoriaContext.(T, ListItemOpts) -> Unit,
): ListModel<T> = ListModel(items.size, state, options, { index ->
  val item = items[index]
  Entry(ClosureContext.keyFn(item), item, ClosureContext.selectableFn(item), ClosureContext.heightKeyFn(item),
        onConfirm?.let { f -> { context: ActionContext -> f(context, item) } }) { ctx, opts ->
    ctx.itemRenderer(item, opts)
  }
}, { @Suppress("UNCHECKED_CAST") ClosureContext.cursorFn(it as T) }, matcher)

/** A list of [itemCount] items; [renderer] gives each item and how it is drawn, [keyInfo] its key and what Enter does on it. */
fun <T> NoriaContext.listModel(
  itemCount: Int,
  listState: StateCell<ListState>,
  options: ListViewOptions = ListViewOptions(),
  keyInfo: (T) -> ListItemKeyInfo,
  renderer: (Int) -> ListItem,
): ListModel<T> = ListModel(itemCount, listState, options, { entryOf(keyInfo, renderer(it)) }, { it })

private fun <T> entryOf(keyInfo: (T) -> ListItemKeyInfo, item: ListItem): Entry {
  @Suppress("UNCHECKED_CAST")
  val info = keyInfo(item.item as T)
  return Entry(info.key, item.item, info.selectable, null, info.onConfirm, item.renderer)
}

/** A list of [size] items; [load] gives each item and how it is drawn, [key] its key and what Enter does on it. */
@JvmName("listModelOfSize")
fun <T> NoriaContext.listModel(
  size: Int,
  listState: StateCell<ListState>,
  options: ListViewOptions = ListViewOptions(),
  load: (Int) -> ListItem,
  key: (T) -> ListItemKeyInfo,
): ListModel<T> = ListModel(size, listState, options, { entryOf(key, load(it)) }, { it })

/**
 * Draws [listModel] in a lazy column. Up/Down/Enter reach it when it holds the focus ([focusable]; [autoFocus] takes it
 * when it appears) and from any focused component of this focus target (its text field).
 */
fun FocusTargetScope.InnerList(
  listModel: ListModel<*>,
  modifier: Modifier = Modifier,
  focusable: Boolean = false,
  autoFocus: Boolean = false,
) {
  val target = this
  composable { InnerListView(target, listModel, modifier, focusable, autoFocus) }
}

/** Lays [content] out in at most [fallback] of height when its parent gives it no bound. */
internal fun Modifier.boundedHeight(fallback: Dp = 480.dp): Modifier = layout { measurable, constraints ->
  val bounded = if (constraints.hasBoundedHeight) constraints else constraints.copy(maxHeight = fallback.roundToPx())
  val placeable = measurable.measure(bounded)
  layout(placeable.width, placeable.height) { placeable.place(0, 0) }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun InnerListView(target: FocusTargetScope?, listModel: ListModel<*>, modifier: Modifier, focusable: Boolean, autoFocus: Boolean) {
  val model by rememberUpdatedState(listModel)
  val reader = remember { FocusDataReader() }
  val handler = remember { KeyHandler { event -> model.actions.also { it.context = { reader.actionContext() } }.handleKey(event) } }
  listModel.actions.context = { reader.actionContext() }
  val handlers = target?.keyHandlers
  if (handlers != null) {
    DisposableEffect(handlers, handler) {
      handlers.add(handler)
      onDispose { handlers.remove(handler) }
    }
  }
  val focusRequester = remember { FocusRequester() }
  var listFocused by remember { mutableStateOf(false) }
  val targetFocused = target?.focusState?.hasFocus == true
  val focused = listFocused || targetFocused
  if (autoFocus) LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }

  val listState = listModel.state.readNonReactive()
  val cursor = listModel.cursorIndex(listState)
  val lazyState = rememberLazyListState()
  if (listModel.options.scrollToSelection) {
    LaunchedEffect(cursor, listModel.size) {
      if (cursor >= 0) {
        val visible = lazyState.layoutInfo.visibleItemsInfo
        val first = visible.firstOrNull()?.index ?: 0
        val last = visible.lastOrNull()?.index ?: 0
        val fully = visible.filter { it.offset >= lazyState.layoutInfo.viewportStartOffset && it.offset + it.size <= lazyState.layoutInfo.viewportEndOffset }
        if (visible.isEmpty() || fully.none { it.index == cursor }) {
          if (cursor <= first || visible.isEmpty()) lazyState.scrollToItem(cursor)
          else if (cursor >= last) lazyState.scrollToItem((cursor - (fully.size - 1).coerceAtLeast(0)).coerceAtLeast(0))
          else lazyState.scrollToItem(cursor)
        }
      }
    }
  }
  val keys = remember(listModel) {
    val all = (0 until listModel.size).map { listModel.key(it) }
    if (all.toSet().size == all.size && all.none { it == null }) all else null
  }
  Box(
    modifier
      .boundedHeight()
      .focusDataReader(reader)
      .let { m ->
        if (focusable || autoFocus) m.focusRequester(focusRequester).onFocusChanged { listFocused = it.hasFocus }
          .onKeyEvent { handler.onKeyEvent(it) }.focusTarget()
        else m
      }
  ) {
    LazyColumn(
      Modifier.fillMaxWidth(),
      state = lazyState,
      contentPadding = listModel.options.contentPadding,
      verticalArrangement = Arrangement.spacedBy(listModel.options.itemSpacing),
    ) {
      items(listModel.size, key = keys?.let { k -> { i: Int -> ItemKey(k[i]) } }) { index ->
        val interaction = remember { MutableInteractionSource() }
        val hovered by interaction.collectIsHoveredAsState()
        val selectable = model.isSelectable(index)
        Box(
          Modifier.fillMaxWidth()
            .hoverable(interaction, enabled = selectable)
            .let {
              if (!selectable) it
              else it.focusProperties { canFocus = false }.combinedClickable(interaction, indication = null, onDoubleClick = {
                model.actions.setCursorIndex(index)
                model.actions.confirm()
              }) {
                model.actions.setCursorIndex(index)
                if (focusable) runCatching { focusRequester.requestFocus() }
              }
            }
        ) {
          val opts = ListItemOpts(index, model.key(index), selected = index == cursor, hovered = hovered && selectable, focused = focused,
                                  isLast = index == model.size - 1, actions = model.actions, matcher = model.itemMatcher)
          model.render(index)(noriaContext(), opts)
        }
      }
    }
    if (!listModel.options.hideInactiveVerticalScrollbar || lazyState.isScrollInProgress) {
      VerticalScrollbar(rememberScrollbarAdapter(lazyState), Modifier.align(Alignment.CenterEnd).fillMaxHeight())
    }
  }
}

/** A key of a lazy item that is never mistaken for an index. */
private data class ItemKey(val key: Any?)

/**
 * A cell of a list: a row over the item's background as [colorsFn] gives it for [opts], its content drawn in the
 * colours it gives.
 */
fun NoriaContext.defaultListCell(
  opts: ListItemOpts,
  colorsFn: (NoriaContext, ListItemOpts) -> ItemCellColors,
  modifier: Modifier = Modifier,
  content: @Composable RowScope.(ItemCellColors) -> Unit,
) {
  val colors = colorsFn(this, opts)
  composable {
    Row(
      modifier.fillMaxWidth().heightIn(min = 24.dp)
        .background(colors.background, RoundedCornerShape(4.dp))
        .padding(horizontal = 8.dp, vertical = 2.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) { content(colors) }
  }
}

/**
 * Makes Enter, from any focused component of this focus target (its text field), run [handler] with the action context
 * collected here; the key is taken when [handler] returns true. For result areas that are no list.
 */
fun FocusTargetScope.onConfirm(handler: (ActionContext) -> Boolean) {
  val target = this
  composable { ConfirmHandler(target, handler) }
}

@Composable
private fun ConfirmHandler(target: FocusTargetScope, handler: (ActionContext) -> Boolean) {
  val current by rememberUpdatedState(handler)
  val reader = remember { FocusDataReader() }
  val keyHandler = remember {
    KeyHandler { event ->
      event.type == KeyEventType.KeyDown && CommonTrigger.Confirm in Keymap.Default.triggers(KeyStroke.of(event)) &&
      current(reader.actionContext())
    }
  }
  val handlers = target.keyHandlers
  if (handlers != null) {
    DisposableEffect(handlers, keyHandler) {
      handlers.add(keyHandler)
      onDispose { handlers.remove(keyHandler) }
    }
  }
  Box(Modifier.focusDataReader(reader))
}
