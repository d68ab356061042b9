/*
 * Lays out a window: a full-size column with a top row, then a box holding the panel grid, with
 * the layout's dialogs composed after it. fleetWindowLayout connects focus to the layout entity's
 * focus place through a FocusBinding. windowPanels feeds renderWindowGrid with visibility cells
 * from the database, stored panel lengths and per-panel drag and drop border flags. A side panel's
 * length is read through panelLength, which falls back to a default, and keepDraggedLength writes
 * a length back only when the divider is not being dragged.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.takeIfExists
import fleet.compose.foundation.FocusBinding
import fleet.compose.foundation.FocusDataReader
import fleet.compose.foundation.focusBinding
import fleet.compose.foundation.focusDataReader
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.launchOnce
import fleet.compose.theme.theme
import fleet.frontend.LocalPluginScope
import fleet.frontend.layout.FleetWindowFocusPlace
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.ui.db.dbCell
import fleet.frontend.layout.dialogs
import fleet.frontend.ui.layout.dialogEntityView
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import noria.ClosureContext
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.composable
import noria.noriaContext
import noria.ui.components.split.SplitModel
import noria.ui.core.FocusNode
import androidx.compose.ui.layout.onGloballyPositioned as onPositioned

/** The Fleet layout of [windowEntity] in this box: the header above the main panel and its left, right and bottom panels. */
fun BoxScope.renderFleetWindowLayout(windowEntity: WindowEntity, windowLayoutEntity: FleetWindowLayoutEntity) =
  (this as NoriaContext).composable { noriaContext().fleetWindowLayout(windowEntity, windowLayoutEntity) }

/**
 * The reader and collector live as long as this composition; the binding is rebuilt only when
 * another layout entity comes in.
 */
@Composable
private fun NoriaContext.fleetWindowLayout(windowEntity: WindowEntity, windowLayoutEntity: FleetWindowLayoutEntity) {
  // Captured by the binding's write, which applies the focus place change asynchronously in this
  // scope.
  val pluginScope = LocalPluginScope.current
  // The same reader is attached to the column below and queried by the collector, so the collector
  // sees focus data from the header and the panels.
  val focusDataReader = remember { FocusDataReader() }
  // The collector asks the reader for the action context each time it needs one, not once here.
  val actionContextCollector = remember { ActionContextCollector { focusDataReader.actionContext() } }
  launchOnce(WindowViewRenderFleetWindowLayoutClosure1x1(windowEntity, actionContextCollector))
  // The focus follows the layout's focus place (back to it when a dialog closes), and a panel that takes the focus
  // becomes the focus place
  val focusBinding = remember(windowLayoutEntity) {
    // The read is null when the layout entity is gone or at least one dialog is open; with one
    // dialog open the binding points at no panel, and once the list is empty it yields the eid of
    // the focus place's panel again.
    FocusBinding(
      read = { windowLayoutEntity.takeIfExists()?.takeIf { it.dialogs.isEmpty() }?.let { it.panelAt(it.focusPlace).eid } },
      write = { key ->
        pluginScope.changeAsync {
          // The change runs later, so the layout may have been deleted since focus moved; nothing
          // is written then.
          if (windowLayoutEntity.exists()) {
            // Places are tried in focusPlaces order, and the current focus place is skipped, so
            // focus already recorded there writes nothing; a key that matches none of the four
            // panels leaves the focus place unchanged.
            focusPlaces.firstOrNull { windowLayoutEntity.panelAt(it).eid == key && it != windowLayoutEntity.focusPlace }
              ?.let { windowLayoutEntity[FleetWindowLayoutEntity.focusPlaceAttr] = it }
          }
        }
      },
    )
  }
  // Everything composed inside, panels and dialogs included, can read the window and its layout
  // from these locals.
  CompositionLocalProvider(LocalWindowEntity provides windowEntity, LocalWindowLayoutEntity provides windowLayoutEntity) {
    // The focus data reader sits on the whole column, so it spans the top row as well as the
    // panels.
    Column(Modifier.fillMaxSize().background(theme[ThemeKeys.backgroundPrimary]).focusDataReader(focusDataReader)) {
      // The column's first child, so it sits on top and keeps its own height.
      WindowViewRenderFleetWindowLayoutClosure1x2x1(windowLayoutEntity)(noriaContext())
      // weight(1f) gives the panels all the height the top row leaves; the focus binding covers
      // only this box, so focus in the top row never writes a focus place.
      Box(Modifier.weight(1f).focusBinding(focusBinding), propagateMinConstraints = true) {
        // propagateMinConstraints passes the box's minimum size on, so the grid fills it.
        noriaContext().windowPanels(windowEntity, windowLayoutEntity)
      }
    }
    // One view per dialog entity, in list order; while this list is not empty the binding's read
    // stays null.
    for (dialog in windowLayoutEntity.dialogs) noriaContext().dialogEntityView(dialog)
  }
}

/**
 * Each side flag goes both to that panel's closure and, inverted, to the grid; the lengths are
 * stored cells, and visibility comes from database cells.
 */
@Composable
private fun NoriaContext.windowPanels(windowEntity: WindowEntity, windowLayoutEntity: FleetWindowLayoutEntity) {
  // One focus node, shared by all four panel closures.
  val focusNode = remember { FocusNode() }
  // Every flag starts false, so every divider shows until a panel's closure sets its flag.
  val showLeftBorder = remember { mutableStateOf(false) }
  val showRightBorder = remember { mutableStateOf(false) }
  val showBottomBorder = remember { mutableStateOf(false) }
  // The main panel has no divider, so its flag goes to the grid uninverted.
  val showMainBorder = remember { mutableStateOf(false) }
  // Defaults used until the window stores a length: 280 dp left, 320 dp right, 240 dp bottom.
  val leftLength = panelLength(windowEntity, windowLayoutEntity.leftPanel, 280.dp)
  val rightLength = panelLength(windowEntity, windowLayoutEntity.rightPanel, 320.dp)
  val bottomLength = panelLength(windowEntity, windowLayoutEntity.bottomPanel, 240.dp)
  // Each side slot first hooks the grid's split model to its stored length, then draws the panel
  // with that same split model.
  renderWindowGrid(
    window = windowEntity,
    isLeftVisible = dbCell(WindowViewRenderFleetWindowLayoutClosure1x2x2x1(windowEntity, windowLayoutEntity),
                           WindowViewRenderFleetWindowLayoutClosure1x2x2x2(windowEntity, windowLayoutEntity)),
    showLeftBorder = dividerShown(showLeftBorder),
    leftSplitLength = leftLength,
    isRightVisible = dbCell(WindowViewRenderFleetWindowLayoutClosure1x2x2x4(windowEntity, windowLayoutEntity),
                            WindowViewRenderFleetWindowLayoutClosure1x2x2x5(windowEntity, windowLayoutEntity)),
    rightSplitLength = rightLength,
    showRightBorder = dividerShown(showRightBorder),
    isBottomVisible = dbCell(WindowViewRenderFleetWindowLayoutClosure1x2x2x7(windowEntity, windowLayoutEntity),
                             WindowViewRenderFleetWindowLayoutClosure1x2x2x8(windowEntity, windowLayoutEntity)),
    bottomSplitLength = bottomLength,
    showBottomBorder = dividerShown(showBottomBorder),
    showMainBorder = showMainBorder,
    left = { splitModel ->
      keepDraggedLength(splitModel, leftLength)
      WindowViewRenderFleetWindowLayoutClosure1x2x2x10(windowLayoutEntity, focusNode, showLeftBorder)(noriaContext(), splitModel)
    },
    right = { splitModel ->
      keepDraggedLength(splitModel, rightLength)
      WindowViewRenderFleetWindowLayoutClosure1x2x2x11(windowLayoutEntity, focusNode, showRightBorder)(noriaContext(), splitModel)
    },
    main = {
      WindowViewRenderFleetWindowLayoutClosure1x2x2x12(windowLayoutEntity, focusNode, windowEntity, showMainBorder)(noriaContext())
    },
    bottom = { splitModel ->
      keepDraggedLength(splitModel, bottomLength)
      WindowViewRenderFleetWindowLayoutClosure1x2x2x13(windowLayoutEntity, focusNode, showBottomBorder)(noriaContext(), splitModel)
    },
  )
}

/**
 * The order in which the binding's write checks places; if two places resolve to the same panel
 * entity, the earlier one is chosen.
 */
private val focusPlaces = listOf(
  FleetWindowFocusPlace.MainPanel,
  FleetWindowFocusPlace.LeftPanel,
  FleetWindowFocusPlace.RightPanel,
  FleetWindowFocusPlace.BottomPanel,
)

/**
 * The when has no else branch, so a new focus place will not compile until it is given a panel
 * here.
 */
private fun FleetWindowLayoutEntity.panelAt(focusPlace: FleetWindowFocusPlace): SplitPanelEntity = when (focusPlace) {
  FleetWindowFocusPlace.MainPanel -> mainPanel
  FleetWindowFocusPlace.LeftPanel -> leftPanel
  FleetWindowFocusPlace.RightPanel -> rightPanel
  FleetWindowFocusPlace.BottomPanel -> bottomPanel
}

/** The divider of a panel is hidden while the panel shows its drag and drop border. */
@Composable
private fun dividerShown(dndBorderShown: State<Boolean>): State<Boolean> =
  remember(dndBorderShown) { derivedStateOf { !dndBorderShown.value } }

/** The length of [panel] as the window keeps it, [default] while it has none. */
@Composable
private fun NoriaContext.panelLength(windowEntity: WindowEntity, panel: SplitPanelEntity, default: Dp): StateCell<Dp> {
  // Nullable: a null length means nothing is stored yet.
  val length = splitStateCell(windowEntity, panel)
  // Rebuilt when the cell or the default changes, so the wrapper never holds an old cell.
  return remember(length, default) {
    object : StateCell<Dp> {
      /**
       * With nothing stored for the left panel this reads 280.dp.
       */
      override fun ReadScope.read(): Dp = read(length) ?: default

      /**
       * f always gets a real length; f = { it + 10.dp } on a right panel with nothing stored
       * stores 330.dp.
       */
      override fun update(f: (Dp) -> Dp) = length.update { f(it ?: default) }
    }
  }
}

/** The length a panel's divider was dragged to is kept once the drag ends. */
@Composable
private fun keepDraggedLength(splitModel: SplitModel, length: StateCell<Dp>) {
  // Restarted when either key changes, which also restarts the first-value skip below.
  LaunchedEffect(splitModel, length) {
    // Emits null while dragging, and snapshotFlow only emits a changed value. A drag from 280 to
    // 300 gives 280, null, 300; filterNotNull leaves 280 and 300, drop(1) discards the 280 that
    // was there at the start, and 300 is stored.
    snapshotFlow { if (splitModel.dragging) null else splitModel.length }.filterNotNull().drop(1).collect { dragged ->
      length.update { dragged }
    }
  }
}

/** onGloballyPositioned whose callback, as noria's, runs in a closure context. */
internal fun Modifier.onGloballyPositioned(onGloballyPositioned: (ClosureContext, LayoutCoordinates) -> Unit): Modifier =
  onPositioned { coordinates -> onGloballyPositioned(PositionedClosureContext, coordinates) }

/**
 * A stateless context passed to every positioned callback, because the callback's type requires a
 * ClosureContext.
 */
private object PositionedClosureContext : ClosureContext
