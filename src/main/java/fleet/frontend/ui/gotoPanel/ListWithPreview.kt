/*
 * Shows a goto-panel list next to a preview pane, split horizontally or vertically according to
 * isGotoPreviewHorizontal. Items go into a list model built under stateScope, and confirming an
 * item is routed through navFn. Cursor changes go to a closure that holds previewFn (or navFn when
 * previewFn is absent), the window entity and the remembered preview list. The list model sits in
 * an AtomicReference because the item renderer and focus-data closures are built before the model
 * exists and read it back later. The preview list and plugin scope are also handed to an onDestroy
 * closure.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.foundation.contextActions
import fleet.compose.foundation.focusData
import fleet.compose.theme.theme
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.LocalPluginScope
import fleet.frontend.navigation.NavigationDataKeys
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.ui.layout.window.LocalWindowEntity
import fleet.navigation.common.api.ViewLocation
import fleet.util.enumSetOf

import java.util.concurrent.atomic.AtomicReference

import noria.ClosureContext
import noria.NoriaContext
import noria.StateCell
import noria.onDestroy
import noria.scope
import noria.state as cellState
import noria.model.Action
import noria.model.ActionPresentation
import noria.model.CommonTrigger
import noria.ui.components.FadeOptions
import noria.ui.components.FocusTargetScope
import noria.ui.components.InnerMainDetail
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListItemOpts
import noria.ui.components.list.ListModel
import noria.ui.components.list.ListState
import noria.ui.components.list.defaultListState
import noria.ui.components.list.listModel
import noria.ui.components.split.SplitAnimation
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitPart
import noria.ui.components.split.StretchPolicy
import noria.ui.components.split.invisibleSplitViewOptions

@Composable
fun <T> FocusTargetScope.InnerListWithPreview(
  stateScope: Any,
  items: List<T>,
  keyFn: ClosureContext.(T) -> Any,
  itemContent: NoriaContext.(T, option: ListItemOpts) -> Unit,
  modifier: Modifier = Modifier,
  heightKeyFn: ClosureContext.(T) -> Any? = ListWithPreviewInnerListWithPreviewClosure,
  selectableFn: ClosureContext.(T) -> Boolean = ListWithPreviewInnerListWithPreviewClosure2,
  listHeaderContent: (NoriaContext) -> Unit = ListWithPreviewInnerListWithPreviewClosure3,
  initialCursorKey: Any? = null,
  state: StateCell<ListState> = scope(stateScope) {
    // The default state is built inside scope(stateScope) with the cursor starting at
    // initialCursorKey. initialCursorKey is used only here, so it has no effect when the caller
    // passes its own state.
    defaultListState(initialCursorKey)
  },
  onRenderLastItem: ((ListModel<*>, ListActions<*>) -> Unit)? = null,
  previewFn: (suspend ClosureContext.(T) -> ViewLocation?)? = null,
  navFn: suspend ClosureContext.(T) -> ViewLocation?,
) {

  // The setting is read once per composition; true gives a HORIZONTAL split and false gives a
  // VERTICAL one.
  val horizontal = read(isGotoPreviewHorizontal())

  val direction = if (horizontal) {
    SplitDirection.HORIZONTAL
  } else {
    SplitDirection.VERTICAL
  }

  val pluginScope = LocalPluginScope.current
  val windowEntity = LocalWindowEntity.current

  // The vertical layout fades the list edges into the popup background
  val listOptions = gotoPanelWithPreviewListViewOptions.let {
    if (direction == SplitDirection.VERTICAL) {
      it.copy(fade = FadeOptions(theme.get(ThemeKeys.popupGoToBackground), contentPadding = PaddingValues(top = 12.dp, bottom = 16.dp)))
    } else {
      it
    }
  }

  // Set once the model is built; the item renderer reads it back from here
  val listModel = AtomicReference<ListModel<*>?>()
  // The model uses the same scope(stateScope) key as the default state. The renderer closure gets
  // the still-empty reference, so it must not read it before this set completes.
  listModel.set(scope(stateScope) {
    listModel(
      items = items,
      keyFn = keyFn,
      heightKeyFn = heightKeyFn,
      selectableFn = selectableFn,
      state = state,
      options = listOptions,
      cursorFn = ListWithPreviewInnerListWithPreviewClosure5x1,
      itemRenderer = ListWithPreviewInnerListWithPreviewClosure5x2(onRenderLastItem, keyFn, items, itemContent, listModel),
      onConfirm = ListWithPreviewInnerListWithPreviewConfirmClosure(navFn.anyItem(), pluginScope),
    )
  })


  // The first part starts at a ratio of 0.33, about a third of the split, and resets to that same
  // value. Snapping is active with a tip of 0.5 and is triggered only by the FIRST part.
  val splitStretchPolicy = StretchPolicy.Ratio(
    defaultRatio = 0.33f,
    ratio = 0.33f,
    snap = StretchPolicy.Snap.Active(
      tip = 0.5f,
      trigger = enumSetOf(SplitPart.FIRST)
    ),
    animation = SplitAnimation()
  )
  // A split state returned by gotoSplitState() is reused when non-null. Otherwise a local state
  // cell is created from the same stretch policy.
  val splitState = gotoSplitState() ?: cellState(ListWithPreviewInnerListWithPreviewSplitStateClosure(splitStretchPolicy))


  // remember keeps the preview entity list across recompositions, so the onDestroy closure and the
  // cursor closure share the same state object.
  val preview = remember {
    mutableStateOf<List<ViewEntity<*>>>(emptyList())
  }
  onDestroy(ListWithPreviewInnerListWithPreviewClosure6(preview, pluginScope))

  // Without a previewFn, the preview shows the same location that confirming the item would
  // navigate to.
  val resolvedPreviewFn = previewFn ?: navFn

  // The reference was set just above, so this throw fires only if that set were skipped.
  InnerMainDetail(
    listModel = listModel.get() ?: throw UninitializedPropertyAccessException("lateinit property listModel has not been initialized"),
    listPartHeader = listHeaderContent,
    modifier = modifier.padding(horizontal = 2.dp).fillMaxWidth()
      .contextActions(
        actions = arrayOf(
          Action(
            id = GotoActionIds.OpenInSplit.id,
            requirements = setOf(NavigationDataKeys.navigationData),
            presentation = ActionPresentation("Open in Split"),
            triggers = setOf(CommonTrigger.AlternativeConfirm),
            perform = ListWithPreviewInnerListWithPreviewClosure7
          ),
        )
      )
      .focusData(ListWithPreviewInnerListWithPreviewClosure8(listModel, navFn)),
    direction = direction,
    stretchPolicy = splitStretchPolicy,
    options = invisibleSplitViewOptions(),
    state = splitState,
    detailVisible = isGotoPreviewVisible(),
    onCursorChange = ListWithPreviewInnerListWithPreviewClosure9(resolvedPreviewFn.anyItem(), windowEntity, preview),
    detailContent = ListWithPreviewInnerListWithPreviewClosure10
  )
}
