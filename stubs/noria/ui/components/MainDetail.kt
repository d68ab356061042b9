// Stand-in for noria.ui.components' main-detail view: a list beside (or above) a detail part; each time the list's
// cursor moves, the detail of the item under it is computed and shown while the detail part is visible.
package noria.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.withContext
import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.composable
import noria.impl.effectCoroutineContextCompositionLocal
import noria.noriaContext
import noria.readNonReactive
import noria.ui.components.list.InnerListView
import noria.ui.components.list.ListModel
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitState
import noria.ui.components.split.SplitViewOptions
import noria.ui.components.split.StretchPolicy
import noria.ui.components.split.splitView

/**
 * [listModel] drawn (under [listPartHeader]) in the first part of a split in [direction], the detail in the second
 * while [detailVisible]: on each cursor move, [onCursorChange] gets the list's cursor value (the former call
 * cancelled), and [detailContent] draws the last detail it gave. The list takes Up/Down/Enter as InnerList does.
 */
fun <D> FocusTargetScope.InnerMainDetail(
  listModel: ListModel<*>,
  listPartHeader: (NoriaContext) -> Unit = {},
  modifier: Modifier = Modifier,
  direction: SplitDirection = SplitDirection.HORIZONTAL,
  stretchPolicy: StretchPolicy.Ratio = StretchPolicy.Ratio(0.5f),
  options: SplitViewOptions = SplitViewOptions(),
  state: StateCell<SplitState>,
  detailVisible: Cell<Boolean>,
  onCursorChange: suspend (Any?) -> D?,
  detailContent: (NoriaContext, D) -> Unit,
) {
  val target = this
  composable { MainDetail(target, listModel, listPartHeader, modifier, direction, stretchPolicy, options, state, detailVisible, onCursorChange, detailContent) }
}

@Composable
private fun <D> MainDetail(
  target: FocusTargetScope,
  listModel: ListModel<*>,
  listPartHeader: (NoriaContext) -> Unit,
  modifier: Modifier,
  direction: SplitDirection,
  stretchPolicy: StretchPolicy.Ratio,
  options: SplitViewOptions,
  state: StateCell<SplitState>,
  detailVisible: Cell<Boolean>,
  onCursorChange: suspend (Any?) -> D?,
  detailContent: (NoriaContext, D) -> Unit,
) {
  val visible = noriaContext().read(detailVisible)
  val detail = remember { mutableStateOf<D?>(null) }
  val onChange = rememberUpdatedState(onCursorChange)
  listModel.state.readNonReactive()
  val cursorValue = listModel.cursorValue()
  val effectContext = effectCoroutineContextCompositionLocal.current
  LaunchedEffect(cursorValue, visible) {
    if (visible) withContext(effectContext) { onChange.value(cursorValue)?.let { detail.value = it } }
  }
  val hidden = if (visible) emptySet() else setOf(noria.ui.components.split.SplitPart.SECOND)
  Box(modifier) {
    noriaContext().splitView(direction, stretchPolicy, options.copy(hiddenParts = options.hiddenParts + hidden), state, Modifier.fillMaxSize()) {
      first {
        Column(Modifier.fillMaxSize()) {
          listPartHeader(noriaContext())
          InnerListView(target, listModel, Modifier.fillMaxWidth().weight(1f), focusable = false, autoFocus = false)
        }
      }
      second(visible = visible) {
        detail.value?.let { d -> detailContent(noriaContext(), d) }
      }
    }
  }
}
