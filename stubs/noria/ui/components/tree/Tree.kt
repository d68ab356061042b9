// Stand-in for noria's tree component: items with children drawn as indented rows that expand and collapse; a click
// selects a row, a double click or Enter activates it, the arrow keys move the selection and fold rows.
package noria.ui.components.tree

import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.text.TextMatching
import noria.model.components.TreePath

/** How a row shows: selected, in a focused tree, expanded ([toggle] folds or unfolds it); [matcher] marks a speed search. */
class TreeItemOpts(
  val path: TreePath,
  override val selected: Boolean,
  override val focused: Boolean,
  val expanded: Boolean,
  val toggle: () -> Unit,
  val matcher: TextMatching.Matcher? = null,
) : ItemOpts {
  override val hovered: Boolean get() = false
}

/** An item of a tree: its [value], children, and how its row is drawn; an item not [show]n lends its children its place. */
class TreeItem<T>(val id: Any, val value: T, val children: List<TreeItem<T>>, val show: Boolean = true,
                  val content: @Composable (TreePath, TreeItemOpts) -> Unit)

@Composable
fun <T> Tree(root: TreeItem<T>, onSelect: (T) -> Unit, onActivate: (T) -> Unit, modifier: Modifier = Modifier) {
  var collapsed by remember { mutableStateOf(emptySet<TreePath>()) }
  var selected by remember { mutableStateOf<TreePath?>(null) }
  var focused by remember { mutableStateOf(false) }
  val select by rememberUpdatedState(onSelect)
  val activate by rememberUpdatedState(onActivate)
  val focusRequester = remember { FocusRequester() }
  val rows = ArrayList<Triple<TreePath, TreeItem<T>, Int>>()
  fun walk(item: TreeItem<T>, path: TreePath, depth: Int) {
    if (item.show) rows.add(Triple(path, item, depth))
    if (!item.show || path !in collapsed) item.children.forEach { walk(it, TreePath(path.ids + it.id), if (item.show) depth + 1 else depth) }
  }
  walk(root, TreePath(listOf(root.id)), 0)
  fun move(i: Int) = rows.getOrNull(i)?.let { (path, item) -> selected = path; onSelect(item.value) }
  Column(modifier.focusRequester(focusRequester).onFocusChanged { focused = it.hasFocus }.focusable().onPreviewKeyEvent { e ->
    if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
    val i = rows.indexOfFirst { it.first == selected }
    when (e.key) {
      Key.DirectionDown -> move(i + 1)
      Key.DirectionUp -> move(maxOf(i - 1, 0))
      Key.Enter -> rows.getOrNull(i)?.let { onActivate(it.second.value) }
      Key.DirectionLeft -> selected?.let { collapsed = collapsed + it }
      Key.DirectionRight -> selected?.let { collapsed = collapsed - it }
      else -> return@onPreviewKeyEvent false
    }
    true
  }.verticalScroll(rememberScrollState())) {
    rows.forEach { (path, item, depth) ->
      key(path) {
        val value by rememberUpdatedState(item.value)
        Box(Modifier.fillMaxWidth().padding(start = (depth * 16).dp).pointerInput(path) {
          detectTapGestures(onTap = { focusRequester.requestFocus(); selected = path; select(value) }, onDoubleTap = { activate(value) })
        }) {
          item.content(path, TreeItemOpts(path, path == selected, focused, path !in collapsed,
                                          { collapsed = if (path in collapsed) collapsed - path else collapsed + path }))
        }
      }
    }
  }
}
