/*
 * Renders tab groups and tabs as entity views, and registers the actions that open a scratch file
 * and cycle through tabs. A group's view binds focus to its active tab through a FocusBinding: its
 * read reports the active tab only while the group is the last focused one, and its write shows
 * the chosen tab in an asynchronous change. The tab row is wrapped in a drag-and-drop target whose
 * TabsDndState is provided through LocalTabsDndState to the headers and close buttons below it.
 * Each tab becomes active on press. Past touch slop, a press starts a DragAndDropTransfer carrying
 * the tab, its group, the group's tab count and the window, and the tab is marked as dragging
 * until the drag ends. The active tab publishes its coordinates and scroll target from layout
 * callbacks into shared cells, which the drop marker and the scroll logic read later.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.ContextMenuItem
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.NonSkippableComposable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.key
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.takeIfExists
import fleet.compose.foundation.FocusBinding
import fleet.compose.foundation.FocusDataReader
import fleet.compose.foundation.focusBinding
import fleet.compose.foundation.focusBindingGroup
import fleet.compose.foundation.focusData
import fleet.compose.foundation.focusDataReader
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.ScrollTarget
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.modifiers.tooltip
import fleet.compose.theme.components.tinyGhostButtonStyle
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.overlay.overlay
import fleet.compose.theme.theme
import fleet.frontend.IslandsLayoutKeys
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.actions
import fleet.frontend.entityRenderer
import fleet.frontend.editor.scratch.openScratchView
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.addTab
import fleet.frontend.layout.isActiveTab
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.layout
import fleet.frontend.layout.root
import fleet.frontend.layout.pinTab
import fleet.frontend.layout.TabContent
import fleet.frontend.layout.show
import fleet.frontend.layout.tabGroup
import fleet.frontend.layout.window
import fleet.frontend.navigation.RenderLocation
import fleet.frontend.navigation.viewClosingPolicy
import fleet.frontend.renderEntity
import fleet.frontend.ui.db.durableState
import fleet.frontend.ui.layout.window.DndTabParentEntityKey
import fleet.frontend.ui.layout.window.DndTabParentInitialTabsCountKey
import fleet.frontend.ui.layout.window.DndTabWindowEntityKey
import fleet.frontend.ui.layout.window.DraggedTabEntityKey
import fleet.frontend.ui.layout.window.LocalWindowLayoutEntity
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.util.AtomicRef
import fleet.util.openmap.MutableBoundedOpenMap
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.composable
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.CommonDataKeys
import noria.model.CommonTrigger
import noria.model.ThemeKey
import noria.model.buildAction
import noria.model.performAction
import noria.noriaContext
import noria.readNonReactive
import noria.remember
import noria.ui.components.DragAndDropTransfer
import noria.ui.components.DragAndDropTransferState
import noria.ui.components.DragAndDropTransferTarget
import noria.ui.components.TabsStyle
import noria.ui.core.LocalScrollPreserverAnchor
import noria.ui.core.boundary
import noria.ui.core.MainOverlayHost
import noria.ui.core.ScrollState
import noria.ui.events.onClick
import noria.ui.events.windowSubscription
import noria.ui.withModifier

/**
 * Tab groups draw their row of tabs over the view of their active tab, or a placeholder when they have none; a tab
 * draws its view. The actions that open a scratch file in a group and switch between its tabs.
 */
fun ContributionScope.tabsEntrypoint() {
  // The group renderer ignores the render location; the tab renderer below forwards it to the
  // tab's view.
  entityRenderer(TabGroupEntity) { tabGroup, _ -> tabGroupEntityView(tabGroup) }
  // Only a tab whose content is TabContent.Realized draws anything; any other content renders
  // nothing.
  entityRenderer(TabEntity) { tab, location -> (tab.content as? TabContent.Realized)?.let { renderEntity(it.viewEntity, location) } }
  actions(newScratchFileAction(), nextTabAction(), previousTabAction())
}

/**
 * A tab group: the focus among its tabs' views follows its active tab while it is the group that had the focus
 * last; framed in the followed collaborator's colour when it follows one.
 */
internal fun NoriaContext.tabGroupEntityView(tabGroup: TabGroupEntity) = boundary {
  // Read during composition so that the write lambda, which runs later outside composition, can
  // still launch changes.
  val pluginScope = getCurrent(LocalPluginScope)
  // Keyed on the group, so a new binding is built when a different group is rendered; both lambdas
  // re-read the entity through takeIfExists, so a deleted group reads as null and writes nothing.
  val focusBinding = remember(tabGroup) {
    FocusBinding(
      read = { tabGroup.takeIfExists()?.takeIf { it.root()?.lastFocusedTabGroup == it }?.active?.eid },
      write = { key ->
        pluginScope.changeAsync {
          // A key matching no tab does nothing; a tab already active in the group that had the
          // focus last is not shown again, so a focus move that changes nothing issues no show.
          tabGroup.takeIfExists()?.tabs?.firstOrNull { it.eid == key }?.let { if (!it.isActiveTab() || it.root()?.lastFocusedTabGroup != tabGroup) show(it) }
        }
      },
    )
  }
  // With a followed user the group goes inside a Box whose content receives both the binding and
  // the user; without one, the binding is applied directly as a modifier on the group view.
  val followed = tabGroup.followedUser
  if (followed != null) {
    // propagateMinConstraints passes the box's minimum size to its child, so the content fills the
    // whole area.
    androidx.compose.foundation.layout.Box(this, Modifier.fillMaxSize(), propagateMinConstraints = true,
                                           content = TabGroupInnerBoxContent(tabGroup, focusBinding, followed))
  }
  else {
    tabGroupView(tabGroup, Modifier.focusBinding(focusBinding))
  }
}

/**
 * The view of [tabGroup]: its tabs over the active one's view, or the empty placeholder. The group and its active tab
 * are in the action context of what is under it; the group can hold the focus itself when it has no tab.
 */
internal fun NoriaContext.tabGroupView(tabGroup: TabGroupEntity, modifier: Modifier) = boundary {
  // composable hosts the Compose function inside this Noria boundary.
  composable { TabGroupView(tabGroup, modifier) }
}

/**
 * NonSkippableComposable keeps this function from being skipped, so it reruns on every
 * recomposition of its caller even when its arguments are equal.
 */
@Composable
@NonSkippableComposable
private fun NoriaContext.TabGroupView(tabGroup: TabGroupEntity, modifier: Modifier) {
  val window = LocalWindowLayoutEntity.current
  // True only when the parent is a split with at least two parts; for any other parent the count
  // falls back to 0, giving false.
  val hasSplitSibling = ((tabGroup.parent as? SplitPanelEntity)?.splits?.size ?: 0) > 1
  val focusRequester = remember { FocusRequester() }
  // Only an empty group takes the focus itself; when it has an active tab, the focus belongs to
  // that tab's view.
  val focusedGroup = window.lastFocusedTabGroup == tabGroup && tabGroup.active == null
  // The effect is keyed on the flag, so it restarts only when the flag flips; focus is requested
  // once each time this becomes the last focused empty group.
  LaunchedEffect(focusedGroup) {
    // runCatching absorbs any exception from requestFocus, such as one raised when the requester
    // is not yet attached to a focus target.
    if (focusedGroup) runCatching { focusRequester.requestFocus() }
  }
  // The double-click handler that opens a scratch file is attached only while the group has no
  // active tab.
  Box(
    modifier
      .fillMaxSize()
      .focusData {
        // This data becomes the action context of whatever is focused inside the group. The group
        // is always put; the tab is put only while the group still exists and has an active tab.
        put(FleetDataKeys.tabGroupEntity, tabGroup)
        tabGroup.takeIfExists()?.active?.let { put(FleetDataKeys.tabEntity, it) }
      }
      .focusRequester(focusRequester)
      .focusTarget()
      .let { if (tabGroup.active == null) it.onClick(clickCount = 2, handler = NewScratchFileClickHandler) else it },
    propagateMinConstraints = true,
  ) {
    // The content factory is invoked with the current Noria context and receives the group,
    // window, split flag and focus requester.
    TabGroupClickableContent(tabGroup, window, hasSplitSibling, focusRequester)(noriaContext())
  }
}

/** A group with tabs: the scrollable row of its tabs over the view of its active tab. */
internal fun NoriaContext.tabGroupInner(tabGroup: TabGroupEntity) = boundary { composable { TabGroupInner(tabGroup) } }

@Composable
@NonSkippableComposable
private fun NoriaContext.TabGroupInner(tabGroup: TabGroupEntity) {
  // Read once, so the focus group and the rendered view below use the same active tab.
  val active = tabGroup.active
  // The focus requester for the content area under the tab row.
  val contentFocus = remember { FocusRequester() }
  Column(Modifier.fillMaxSize()) {
    // The row has the fixed height from tabRowHeight; a double-click anywhere on it runs
    // NewScratchFileClickHandler.
    Box(
      Modifier.fillMaxWidth().height(tabRowHeight()).onClick(clickCount = 2, handler = NewScratchFileClickHandler),
      propagateMinConstraints = true,
    ) {
      noriaContext().scrollableTabsWithModifier(tabGroup)
    }
    // weight(1f) gives the content all the height left under the row. Its focus group is keyed by
    // the active tab's eid, the same kind of key the group's FocusBinding reads and writes.
    Box(
      Modifier
        .weight(1f)
        .fillMaxWidth()
        .focusRequester(contentFocus)
        .focusBindingGroup(active?.eid)
        .pointerInput(contentFocus) {
          // Any press in the content moves the focus there. requireUnconsumed = false also counts
          // presses the view has already consumed, and the event is not consumed here, so the view
          // still receives it.
          awaitEachGesture {
            awaitFirstDown(requireUnconsumed = false)
            runCatching { contentFocus.requestFocus() }
          }
        },
      propagateMinConstraints = true,
    ) {
      // key(active.eid) drops the composed state when the active tab changes, so two tabs' views
      // never share remembered state.
      if (active != null) key(active.eid) { noriaContext().renderEntity(active, RenderLocation.Panel) }
    }
  }
}

/** The state of the tab row this composition is in. */
internal val LocalTabsDndState: ProvidableCompositionLocal<TabsDndState?> = staticCompositionLocalOf { null }

/**
 * The tab row of [tabGroup] as a target of dragged tabs (which the split panel drops), with its state: the pointer
 * over it, the close buttons all shown while Cmd (macOS) or Ctrl is held, the active tab scrolled into view when
 * the row changes size.
 */
internal fun NoriaContext.tabsDndDroppableWrapper(tabGroup: TabGroupEntity, content: @Composable NoriaContext.(TabsDndState) -> Unit) =
  composable { TabsDndDroppableWrapper(tabGroup, content) }

@Composable
private fun NoriaContext.TabsDndDroppableWrapper(tabGroup: TabGroupEntity, content: @Composable NoriaContext.(TabsDndState) -> Unit) {
  // Hover over the whole row is collected here and stored in the row state as isHovered.
  val hoverSource = remember { MutableInteractionSource() }
  val hovered = hoverSource.collectIsHoveredAsState()
  // Remembered per group, so rendering another group starts with fresh flags and a fresh scroll
  // target.
  val state = remember(tabGroup) { TabsDndState(hovered) }
  // The state's alwaysShowCloseButton cell is handed to KeyboardInputEventHandler, which is
  // subscribed for the window.
  windowSubscription(KeyboardInputEventHandler(state.alwaysShowCloseButton))
  // Scroll padding is 0dp for the Old tab style and 6dp for every other style.
  val scrollPad = if (IslandsLayoutKeys.tabsStyleKey.current == TabsStyle.Old) 0.dp else 6.dp
  // the active tab is brought back into view when the row changes size, in the pass after the change
  var rowSize by remember { mutableStateOf<IntSize?>(null) }
  // handledSize is an AtomicRef, not snapshot state, so writing it during composition does not
  // schedule another recomposition; it holds the last size already scrolled for.
  val handledSize = remember { AtomicRef<IntSize?>(null) }
  val size = rowSize
  // Each new size is handled once. For example, when the row grows from 400×36 to 500×36, rowSize
  // changes, the next composition finds 400 ≠ 500, records 500 and scrolls; later passes at 500
  // skip. Nothing happens until the first measurement replaces null.
  if (size != null && handledSize.value != size) {
    handledSize.value = size
    // Built with the state's activeTabScrollTarget cell and the padding, then applied to the new
    // size.
    ScrollActiveTabLambda(state.activeTabScrollTarget, this, scrollPad)(size)
  }
  // Only transfers carrying DraggedTabEntityKey are accepted. The callbacks only toggle dragOver,
  // which drives the drop marker: true while active or updating, false on leave and on completion.
  DragAndDropTransferTarget(
    isTransferActive = { state.dragOver.value = true },
    onTransferUpdate = { _, _, _ -> state.dragOver.value = true },
    onTransferLeave = { state.dragOver.value = false },
    onTransferComplete = { state.dragOver.value = false },
    key = DraggedTabEntityKey,
  ) {
    // Tab headers below read this state to decide whether all close buttons are shown.
    CompositionLocalProvider(LocalTabsDndState provides state) {
      // onSizeChanged writes rowSize, which recomposes this function and triggers the size check
      // above.
      Box(
        Modifier.fillMaxSize().hoverable(hoverSource).onSizeChanged { rowSize = it },
        propagateMinConstraints = true,
      ) {
        noriaContext().content(state)
      }
    }
  }
}

/**
 * The drop zone of the tab row: while a dragged tab is over the row, a marker after the active tab shows where the
 * tab goes when dropped on the row.
 */
internal fun Modifier.tabsDndDropZone(
  tabGroup: TabGroupEntity,
  tabsDndState: TabsDndState,
  activeTabCoordinatesRef: MutableState<AtomicRef<LayoutCoordinates?>>,
): Modifier {
  // A plain local shared by both lambdas of this chain: the layout callback records the row's
  // coordinates and the draw callback reads them.
  var own: LayoutCoordinates? = null
  return onGloballyPositioned { own = it }.drawBehind {
    // dragOver is read while drawing, so the marker is redrawn when it changes.
    if (!tabsDndState.dragOver.value) return@drawBehind
    // Nothing is drawn before the row has been positioned, or once it is detached.
    val row = own?.takeIf { it.isAttached } ?: return@drawBehind
    val active = activeTabCoordinatesRef.value.value?.takeIf { it.isAttached }
    // x is the active tab's right edge in row coordinates, or 0 when there is no attached active
    // tab. For example, a tab at x=120 that is 80 wide gives x=200.
    val x = if (active != null) row.localPositionOf(active, Offset(active.size.width.toFloat(), 0f)).x else 0f
    // The bar is 2dp wide, starting 1dp left of x so it straddles x, and inset 4dp at top and
    // bottom; on a 36dp row it spans 4dp to 32dp.
    drawRect(Color(0xFF3574F0), Offset(x - 1.dp.toPx(), 4.dp.toPx()), size.copy(width = 2.dp.toPx(), height = size.height - 8.dp.toPx()))
  }
}

/**
 * The tabs of [tabGroupEntity], each pressed to make it active and dragged to move it; the active tab's coordinates
 * and the bounds to scroll it into are kept in [activeTabCoordinatesRef] and [activeTabScrollTarget].
 */
internal fun NoriaContext.DndTabGroup(
  tabGroupEntity: TabGroupEntity,
  dndState: TabsDndState,
  alwaysShowCloseButton: Boolean,
  activeTabCoordinatesRef: MutableState<AtomicRef<LayoutCoordinates?>>,
  activeTabScrollTarget: MutableState<ScrollTarget?>,
) = boundary { composable { dndTabGroup(tabGroupEntity, dndState, alwaysShowCloseButton, activeTabCoordinatesRef, activeTabScrollTarget) } }

/**
 * NonSkippable, like the other wrappers here, so the tab loop re-reads the group's tabs on every
 * pass.
 */
@Composable
@NonSkippableComposable
private fun NoriaContext.dndTabGroup(
  tabGroupEntity: TabGroupEntity,
  dndState: TabsDndState,
  alwaysShowCloseButton: Boolean,
  activeTabCoordinatesRef: MutableState<AtomicRef<LayoutCoordinates?>>,
  activeTabScrollTarget: MutableState<ScrollTarget?>,
) {
  // Used to run entity changes from gesture code, outside composition.
  val pluginScope = LocalPluginScope.current
  val active = tabGroupEntity.active
  // The scroll preserver's container, if any, bounds the active tab's scroll target.
  val viewport = LocalScrollPreserverAnchor.current?.container
  for (tab in tabGroupEntity.tabs) {
    // Keyed by eid, so each tab keeps its remembered coordinates and drag offset when the tabs are
    // reordered.
    key(tab.eid) {
      val isActive = tab == active
      // Written from the layout callback without causing recomposition; the gesture code reads it
      // to convert positions to screen coordinates.
      val coordinates = remember { AtomicRef<LayoutCoordinates?>(null) }
      // Non-null only while this tab is dragged; it drives the thumbnail overlay and holds the
      // offset from the press point.
      var dragOffset by remember { mutableStateOf<Offset?>(null) }
      Box(
        Modifier
          .fillMaxHeight()
          .focusData { put(FleetDataKeys.tabEntity, tab) }
          .onGloballyPositioned { c ->
            coordinates.value = c
            // Only the active tab publishes into the shared cells; isActive is the value captured
            // at composition.
            if (isActive) {
              activeTabCoordinatesRef.value.value = c
              val rect = Rect(c.positionInWindow(), c.size.toSize())
              // The viewport's window bounds are used while it is attached; otherwise the tab's
              // own bounds are used, so a target can always be built.
              val bounds = viewport?.coordinates?.takeIf { it.isAttached }?.boundsInWindow() ?: c.boundsInWindow()
              val target = ScrollTarget(rect, bounds)
              // The same target goes into the caller's cell and the row state's cell; each is
              // written only when its value differs.
              if (activeTabScrollTarget.value != target) activeTabScrollTarget.value = target
              if (dndState.activeTabScrollTarget.value != target) dndState.activeTabScrollTarget.value = target
            }
          }
          .pointerInput(tab) {
            awaitEachGesture {
              // requireUnconsumed = true: a press already consumed by content inside the tab
              // neither activates nor drags it.
              val down = awaitFirstDown(requireUnconsumed = true)
              // The tab is activated on press, before any drag. The change runs later, so it
              // re-checks existence, and it skips a tab already active in the last focused group.
              pluginScope.changeAsync { if (exists(tab) && !(tab.isActiveTab() && tab.root()?.lastFocusedTabGroup == tab.tabGroup)) show(tab) }
              // Returns null when the pointer lifts or the gesture is cancelled before slop, so a
              // plain click ends here. The slop change is consumed so no other handler acts on it.
              val start = awaitTouchSlopOrCancellation(down.id) { change, _ -> change.consume() } ?: return@awaitEachGesture
              // Attached coordinates are needed to convert the start point to the screen; without
              // them no drag starts.
              val item = coordinates.value?.takeIf { it.isAttached } ?: return@awaitEachGesture
              // The transfer starts at the screen point where slop was crossed, carrying the data
              // from tabDragData.
              DragAndDropTransfer.start(tabDragData(tab), item.localToScreen(start.position))
              pluginScope.changeAsync { if (exists(tab)) tab[TabEntity.isDraggingAttr] = true }
              // The offset is measured from the press point. For example, a press at (10,5) and a
              // pointer now at (60,5) give (50,0), which moves the thumbnail with the pointer.
              dragOffset = start.position - down.position
              // drag returns true when the pointer lifts normally and false on cancel; each change
              // is consumed and also moves the transfer.
              val completed = drag(start.id) { change ->
                change.consume()
                dragOffset = change.position - down.position
                coordinates.value?.takeIf { it.isAttached }?.let { DragAndDropTransfer.move(it.localToScreen(change.position)) }
              }
              // The offset is cleared first, which removes the overlay before the transfer ends.
              dragOffset = null
              if (completed) DragAndDropTransfer.drop() else DragAndDropTransfer.cancel()
              // The dragging flag is cleared after both a drop and a cancel.
              pluginScope.changeAsync { if (exists(tab)) tab[TabEntity.isDraggingAttr] = false }
            }
          }
          .let { m ->
            val offset = dragOffset
            // Without a drag the modifier chain is unchanged; during one, a 200dp thumbnail is
            // drawn in the main overlay at the drag offset.
            if (offset == null) m
            else m.overlay(MainOverlayHost) {
              // toInt truncates the float offset toward zero.
              Box(Modifier.offset { IntOffset(offset.x.toInt(), offset.y.toInt()) }) { renderTabEntityThumbnail(tab, 200.dp) }
            }
          },
        propagateMinConstraints = true,
      ) {
        noriaContext().renderTabItem(tabGroupEntity, tab, alwaysShowCloseButton)
      }
    }
  }
}

/**
 * The data is captured when the drag starts: the tab, its group (which may be null), the group's
 * tab count and the tab's window.
 */
private fun tabDragData(tab: TabEntity): MutableBoundedOpenMap<DragAndDropTransferState> =
  MutableBoundedOpenMap.empty<DragAndDropTransferState>().also { data ->
    val group = tab.tabGroup
    data[DraggedTabEntityKey] = tab
    data[DndTabParentEntityKey] = group
    // The group's tab count when the drag starts, or 0 for a tab with no group.
    data[DndTabParentInitialTabsCountKey] = group?.tabs?.size ?: 0
    data[DndTabWindowEntityKey] = tab.window()
  }

/** One tab of a row: its header with its context menu, and its close button. */
internal fun NoriaContext.renderTabItem(tabGroup: TabGroupEntity, tab: TabEntity, alwaysShowCloseButton: Boolean) =
  RenderTabItemLambda(tabGroup, tab, alwaysShowCloseButton)(this)

/** The header of [tab], hovered as the pointer rests on it, with the context menu of the tab. */
internal fun NoriaContext.renderTabInfo(tab: TabEntity, collector: ActionContextCollector) = boundary {
  // A tab that has no group renders nothing.
  val tabGroup = tab.tabGroup ?: return@boundary
  renderTabInfo(tabGroup, tab, collector)
}

private fun NoriaContext.renderTabInfo(tabGroup: TabGroupEntity, tab: TabEntity, collector: ActionContextCollector) {
  val state = getCurrent(LocalTabsDndState)
  // False outside any tab row, where the state is null. Inside one, all close buttons are shown
  // only while the flag is set and the row is hovered.
  val alwaysShowCloseButton = state != null && state.alwaysShowCloseButton.value && state.isHovered.value
  // Hover is tracked for each header, separately from the row's hover.
  val hoverSource = remember { MutableInteractionSource() }
  val hovered = androidx.compose.foundation.interaction.noriaCollectIsHoveredAsState(hoverSource, this)
  withModifier(Modifier.hoverable(hoverSource)) {
    RenderTabItemContent(collector, tabGroup, tab, alwaysShowCloseButton, hovered)(this)
  }
}

/**
 * The close button of a tab of a row, over the end of its header while [visible] (the tab is hovered, or all close
 * buttons are shown); a pinned tab has none. Styles whose headers draw their own close button on hover need none.
 */
internal fun NoriaContext.renderCloseButton(tabGroup: TabGroupEntity, tab: TabEntity, visible: Boolean) = boundary { composable {
  val style = IslandsLayoutKeys.tabsStyleKey.current
  // Hidden when not visible, for pinned tabs, and for the Old and NewOverlay styles.
  if (visible && !tab.isPinned && style != TabsStyle.Old && style != TabsStyle.NewOverlay) {
    val pluginScope = LocalPluginScope.current
    // The button's backing matches the header under it: selected and focused, selected, or
    // otherwise the hovered colour composited over the island background.
    val background = when {
      tab.isActiveTab() && tab.isFocused() -> theme[ThemeKeys.tabBackgroundSelectedFocused]
      tab.isActiveTab() -> theme[ThemeKeys.tabBackgroundSelected]
      else -> theme[ThemeKeys.tabBackgroundHovered].compositeOver(theme[ThemeKeys.islandBackground])
    }
    // When the receiver context is also a BoxScope, the button fills the header; otherwise it only
    // takes the full height.
    val bounds = (this@renderCloseButton as? BoxScope)?.run { Modifier.matchParentSize() } ?: Modifier.fillMaxHeight()
    Box(bounds, contentAlignment = Alignment.CenterEnd) {
      Row(
        Modifier
          .padding(end = 8.dp)
          .drawBehind {
            // A 10dp gradient, from transparent to the background, is drawn left of the button at
            // negative x. It comes before clip in the chain, so the rounded shape does not cut it
            // off, and the header fades into the button.
            val fade = 10.dp.toPx()
            drawRect(Brush.horizontalGradient(listOf(background.copy(alpha = 0f), background), startX = -fade, endX = 0f),
                     topLeft = Offset(-fade, 0f), size = size.copy(width = fade))
          }
          .clip(RoundedCornerShape(3.dp))
          .background(background),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Button(
          ThemeKeys.closeSmallIcon,
          Modifier.tooltip("Close Tab", trigger = CommonTrigger.CloseTab),
          tinyGhostButtonStyle(),
        ) {
          // The closing policy is looked up at click time, and its closeFn runs in a coroutine of
          // the plugin scope.
          val policy = viewClosingPolicy(tab)
          pluginScope.launch { policy.closeFn() }
        }
      }
    }
  }
} }

/**
 * Source-over compositing on straight (non-premultiplied) components. For example, white at alpha
 * 0.5 over opaque black gives a = 0.5 + 1·0.5 = 1 and red = (1·0.5 + 0)/1 = 0.5.
 */
private fun Color.compositeOver(below: Color): Color {
  val a = alpha + below.alpha * (1 - alpha)
  // When both colours are fully transparent, a is 0; returning early avoids dividing by zero.
  if (a == 0f) return Color.Transparent
  fun c(x: Float, y: Float) = (x * alpha + y * below.alpha * (1 - alpha)) / a
  return Color(c(red, below.red), c(green, below.green), c(blue, below.blue), a)
}

/** The coordinates of a tab header go to [coordinates], for the scroll anchor. */
internal class TabItemCoordinates(private val coordinates: AtomicRef<LayoutCoordinates?>) : (LayoutCoordinates) -> Unit {
  /**
   * Each layout pass overwrites the previous value, so the reference always holds the latest
   * coordinates.
   */
  override fun invoke(layoutCoordinates: LayoutCoordinates) {
    coordinates.value = layoutCoordinates
  }
}

/** The context menu of a tab: close it, the others or those after it, pin or unpin it. */
internal class TabItemContextMenu(
  private val actionContextCollector: ActionContextCollector,
  private val tabGroup: TabGroupEntity,
) : () -> List<ContextMenuItem> {
  /**
   * Built each time the menu opens, from the action context of that moment.
   */
  override fun invoke(): List<ContextMenuItem> {
    val context = actionContextCollector.collectActionContext()
    // The menu is empty when the context has no tab, when its tab no longer exists, or when it
    // belongs to another group.
    val tab = context[FleetDataKeys.tabEntity]?.takeIf { it.exists() && it.tabGroup == tabGroup } ?: return emptyList()
    val scope = context[CommonDataKeys.actionRegistry]?.coroutineScope ?: return emptyList()
    val tabs = tabGroup.tabs
    // For example, with tabs [A, B(pinned), C, D] and tab B, others is [A, C, D] and after is [C,
    // D]; pinned tabs are never closed in bulk.
    val others = tabs.filter { it != tab && !it.isPinned }
    val after = tabs.drop(tabs.indexOf(tab) + 1).filter { !it.isPinned }
    fun close(which: List<TabEntity>) {
      // Policies are looked up when the item is chosen, then closed one after another in a single
      // coroutine.
      val policies = which.map(::viewClosingPolicy)
      scope.launch { policies.forEach { it.closeFn() } }
    }
    // listOfNotNull drops the two bulk items when their lists are empty; Close and Pin/Unpin are
    // always present.
    return listOfNotNull(
      ContextMenuItem("Close Tab") { close(listOf(tab)) },
      ContextMenuItem("Close Other Tabs") { close(others) }.takeIf { others.isNotEmpty() },
      ContextMenuItem("Close Tabs to the Right") { close(after) }.takeIf { after.isNotEmpty() },
      ContextMenuItem(if (tab.isPinned) "Unpin Tab" else "Pin Tab") {
        // The new pin value is fixed at click time; the change re-checks that the tab still
        // exists.
        val pinned = !tab.isPinned
        scope.launch { change { if (exists(tab)) tab.tabGroup?.pinTab(this, tab, pinned) } }
      },
    )
  }
}

/** The button pinned at the end of a tab row's visible part, after the tabs. */
internal fun NoriaContext.StickyButton(modifier: Modifier, content: NoriaContext.() -> Unit) =
  androidx.compose.foundation.layout.Box(this, modifier, contentAlignment = Alignment.CenterStart) { content(it as NoriaContext) }

/**
 * The '+' of a tool panel's tab row, which opens a new tool there: right after the tabs, or at the end of the row's
 * visible part when the tabs fill it.
 */
internal fun NoriaContext.addToolButton(tabGroup: TabGroupEntity) {
  // Durable state keyed by the group's eid, starting at scroll offset 0.
  val scrollState = durableState(tabGroup, "tabGroup scroll state: ${tabGroup.eid}") { ScrollState(0) }
  val stickyStart = ExtraGapWidthTargetValue(scrollState)
  composable {
    val density = androidx.compose.ui.platform.LocalDensity.current
    Box(
      Modifier.layout { measurable, constraints ->
        val placeable = measurable.measure(Constraints())
        // The rightmost x at which the button still fits in the row.
        val end = constraints.maxWidth - placeable.width
        // The scroll offset plus the gap from ExtraGapWidthTargetValue plus the 4dp start padding,
        // in pixels; the scroll value is read without subscribing.
        val sticky = scrollState.readNonReactive().value + with(density) { (stickyStart(this@addToolButton) + stickyButtonStartPadding).roundToPx() }
        layout(constraints.maxWidth, constraints.maxHeight) {
          // x = min(end, sticky), clamped at 0. For example, with maxWidth 300 and a button 24
          // wide, end is 276: sticky 150 places it at 150, sticky 320 at 276. It is centred
          // vertically.
          placeable.place(minOf(end, sticky).coerceAtLeast(0), (constraints.maxHeight - placeable.height) / 2)
        }
      }
    ) {
      // The reader gives the action the focus context at the button's position.
      val reader = remember { FocusDataReader() }
      Button(ThemeKey("icon.add", "add"), Modifier.focusDataReader(reader).tooltip("New Tool"), tinyGhostButtonStyle()) {
        reader.actionContext().performAction(ActionId("newTool"))
      }
    }
  }
}

/** The button of an empty side panel that opens a new tab in [tabGroup]. */
@Composable
internal fun NoriaContext.newTabDropdownButton(tabGroup: TabGroupEntity) {
  // Holds the action context of the click that opened the menu; null means the menu is closed.
  var menu by remember { mutableStateOf<ActionContext?>(null) }
  Box {
    Row(
      Modifier
        .clip(RoundedCornerShape(4.dp))
        .background(theme[ThemeKeys.tabBackgroundSelected])
        .onClick { scope, _ -> menu = scope.actionContext }
        .padding(horizontal = 10.dp, vertical = 4.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      UiText("New Tab…")
    }
    val context = menu
    // The popup is shown while a context is held, 28 pixels below the button; dismissing it clears
    // the context.
    if (context != null) {
      Popup(onDismissRequest = { menu = null }, properties = PopupProperties(focusable = true), offset = IntOffset(0, 28)) {
        Column(Modifier.clip(RoundedCornerShape(4.dp)).background(theme[ThemeKeys.tooltipBackground]).padding(4.dp)) {
          Box(Modifier.onClick { _, _ ->
            menu = null
            // The menu is closed first, then the NewScratchFile trigger runs with the context
            // captured when the menu opened.
            context.performAction(CommonTrigger.NewScratchFile)
          }.padding(horizontal = 10.dp, vertical = 4.dp)) {
            UiText("Scratch File")
          }
        }
      }
    }
  }
}

/** The tab group an action works in: the one in its context, else the one that had the focus last. */
private fun targetTabGroup(context: ActionContext): TabGroupEntity? =
  context[FleetDataKeys.tabGroupEntity]?.takeIfExists()
  ?: context[FleetDataKeys.window]?.takeIfExists()?.layout()?.lastFocusedTabGroup
  ?: lastFocusedWindow()?.layout()?.lastFocusedTabGroup

private fun ChangeScope.newScratchTab(group: TabGroupEntity) {
  openScratchView(group)
}

/** Opens a new scratch file in a tab of the group in the context. */
internal fun newScratchFileAction() = buildAction(ActionId("fleet.newScratchFile"), "New Scratch File") {
  // Bound to the NewScratchFile trigger, the same one the dropdown performs.
  shortcut(CommonTrigger.NewScratchFile)
  dynamic {
    callback {
      // The context is captured before launching, so the coroutine uses the context of this
      // invocation.
      val context = context
      launch {
        // The group is resolved inside the change; when none is found, nothing happens.
        change { targetTabGroup(context)?.let { newScratchTab(it) } }
      }
    }
  }
}

/**
 * Returns a function to run inside a change; the group and its tabs are read only when it runs.
 */
private fun switchTab(context: ActionContext, step: Int) = buildSwitch@{ scope: ChangeScope ->
  val group = targetTabGroup(context) ?: return@buildSwitch
  val tabs = group.tabs
  val active = group.active ?: return@buildSwitch
  // With no active tab, or fewer than two tabs, nothing changes.
  if (tabs.size < 2) return@buildSwitch
  // floorMod wraps in both directions. With 3 tabs, index 0 and step −1 give 2, the last tab;
  // index 2 and step +1 give 0.
  scope.show(tabs[Math.floorMod(tabs.indexOf(active) + step, tabs.size)])
}

internal fun nextTabAction() = buildAction(ActionId("fleet.nextTab"), "Next Tab") {
  shortcut(CommonTrigger.NextTab)
  callback {
    // switchTab only builds the function here; the lookup happens inside the change launched next.
    val switch = switchTab(context, 1)
    launch { change { switch(this) } }
  }
}

internal fun previousTabAction() = buildAction(ActionId("fleet.previousTab"), "Previous Tab") {
  shortcut(CommonTrigger.PrevTab)
  callback {
    // Step −1 moves to the previous tab, wrapping from the first tab to the last.
    val switch = switchTab(context, -1)
    launch { change { switch(this) } }
  }
}
