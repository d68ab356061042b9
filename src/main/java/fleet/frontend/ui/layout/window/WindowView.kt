/*
 * Renders a Fleet window, showing a skeleton while the workspace connection is missing or still
 * connecting and the real window once it is up. Window events that arrive during the skeleton
 * phase are buffered and passed to the real window. Window-system events become asynchronous
 * database changes or sagas on the window entity, covering focus, position, size, full screen,
 * close requests and dropped files. The file also provides split-panel state cells that update
 * locally before the entity, checks that decide when a window is empty or should close, and
 * island-layout styling for shapes, splitters and the drag-and-drop border.
 */
package fleet.frontend.ui.layout.window

import noria.ui.components.split.animatedSplitViewOptions
import noria.ui.components.split.SplitViewOptions
import fleet.frontend.SplitterWidth
import fleet.frontend.PanelsStyle
import fleet.frontend.IslandsLayoutKeys
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import fleet.compose.foundation.focusData
import fleet.compose.theme.TestDataKey
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.ui.db.LocalProcessedDbTimestampsStateFlow
import fleet.frontend.ui.db.ProcessedDbTimestamps
import fleet.frontend.ui.fus.LocalFusApiNoria
import fleet.util.logging.KLogger
import kotlinx.coroutines.sync.Mutex
import noria.NoriaContext
import noria.remember
import noria.sideEffect
import noria.ui.core.FocusNode
import noria.ui.events.windowSubscription
import noria.windowManagement.api.Event
import noria.windowManagement.api.EventHandlerResult
import noria.windowManagement.extensions.WindowEvent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.exists
import fleet.compose.theme.LocalContrast
import fleet.compose.theme.LocalTheme
import fleet.frontend.LocalPluginScope
import fleet.frontend.layout.layout
import fleet.frontend.layout.updateLayoutFocusCounter
import fleet.frontend.layout.updateLayoutShowCounter
import fleet.frontend.ui.reporting.Checkpoint
import fleet.frontend.ui.reporting.LaunchedOnFirstFrameFinished
import fleet.kernel.plugins.PluginScope
import noria.ReadScope
import noria.StateCell
import noria.memo
import noria.state
import noria.ui.core.LocalWindow
import noria.windowManagement.api.Size
import noria.windowManagement.extensions.setMinimumSize
import fleet.frontend.connection.ConnectionStatusEntity
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.ui.workspaces.EmptyStateRendererEntity
import fleet.kernel.saga
import noria.windowManagement.api.Window
import noria.windowManagement.api.letIfIs
import noria.windowManagement.extensions.focused
import noria.windowManagement.extensions.setCursorVisible
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.noriaComposed
import com.jetbrains.rhizomedb.takeIfExists
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.surface
import fleet.compose.theme.theme
import fleet.frontend.IslandsLayoutKey
import kotlin.math.min
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.settings.queryFrontendSettings

internal val logger: KLogger by lazy(WindowViewLoggerClosure2)

/**
 * Static locals: changing the provided value recomposes the whole subtree below the provider
 * instead of tracking individual readers.
 */
val LocalWindowEntity: ProvidableCompositionLocal<WindowEntity> =
  staticCompositionLocalOf(WindowViewLocalWindowEntityClosure)

val LocalWindowLayoutEntity: ProvidableCompositionLocal<WindowRootLayoutEntity> =
  staticCompositionLocalOf(WindowViewLocalWindowLayoutEntityClosure)

const val LeftPanelSubtree: String = "LeftPanelSubtree"
const val RightPanelSubtree: String = "RightPanelSubtree"
const val BottomPanelSubtree: String = "BottomPanelSubtree"
const val MainPanelSubtree: String = "MainPanelSubtree"

// Serializes concurrent closeWindow calls
internal val closeWindowMutex: Mutex = Mutex(false)

/**
 * Chooses skeleton or real window on each composition from connectingToWorkspace(). Both branches
 * put the same timestamps flow and FUS API into focus data, so consumers find them in either
 * phase.
 */
@Composable
fun NoriaContext.window(window: WindowEntity) {
  // Window events received while the skeleton is shown, handed over to the real window later
  val skeletonEvents = remember { ArrayList<Event<out WindowEvent>>() }
  val processedDbStateFlow = getCurrent(LocalProcessedDbTimestampsStateFlow)
  val fusApi = getCurrent(LocalFusApiNoria)
  if (connectingToWorkspace()) {
    // While connecting, every event is reported as Handled and only stored, so none of them is
    // acted on while the skeleton is visible.
    windowSubscription { event ->
      skeletonEvents.add(event)
      EventHandlerResult.Handled
    }
    skeleton(window, Modifier.focusData {
      put(ProcessedDbTimestamps.processedDbTimestampsStateFlowDataKey, processedDbStateFlow)
      put(FleetDataKeys.fusApi, fusApi)
    })
  }
  else {
    realWindow(window, skeletonEvents, Modifier.focusData {
      put(ProcessedDbTimestamps.processedDbTimestampsStateFlowDataKey, processedDbStateFlow)
      put(FleetDataKeys.fusApi, fusApi)
    })
    // Clearing in a side effect, not inline, keeps the list intact while realWindow is composed
    // with it; a later connecting phase then starts from an empty buffer.
    sideEffect {
      skeletonEvents.clear()
    }
  }
}


/**
 * The change runs later, so the entity may already be deleted by then; the existence check makes
 * that a no-op. Gaining focus also bumps both layout counters, while losing focus only writes the
 * attribute.
 */
fun setWindowFocused(
    pluginScope: PluginScope,
    windowEntity: WindowEntity,
    isFocused: Boolean
) {
    pluginScope.changeAsync {
        if (!windowEntity.exists()) return@changeAsync
        windowEntity[WindowEntity.FocusedAttr] = isFocused

        if (isFocused) {
            updateLayoutFocusCounter(windowEntity.layout())
            updateLayoutShowCounter(windowEntity.layout())
        }
    }
}

/**
 * Zoom is applied by scaling density: a density of 2.0 with zoom 1.25 provides 2.5, and fontScale
 * is left unchanged. The patched theme is memoized, and contrast is re-provided with its current
 * value.
 */
@Composable
private fun NoriaContext.realWindow(
    windowEntity: WindowEntity,
    skeletonEvents: List<Event<out WindowEvent>>, modifier: Modifier = Modifier
) {
    val pluginScope = LocalPluginScope.current
    val window = LocalWindow.current
    LaunchedOnFirstFrameFinished(Checkpoint.WINDOW_APPEARED)

    // Applied as a side effect after composition rather than during it.
    sideEffect { window.setMinimumSize(Size(702f, 438f)) }

    val patchedTheme = memo(f = WindowViewRealWindowPatchedThemeClosure)
    val density = LocalDensity.current
    val zoom = queryFrontendSettings(FleetFrontendSettingsKeys.zoomLevel)
    CompositionLocalProvider(
        LocalTheme provides patchedTheme,
        LocalContrast provides LocalContrast.current,
        LocalDensity provides Density(density.density * zoom, density.fontScale)
    ) {
        dndWindow(windowEntity, WindowViewRealWindowClosure2x1(skeletonEvents, windowEntity, modifier, pluginScope, window))
    }
}

/**
 * The cell reads from local state seeded from the entity's length, where a null length stays null.
 * The remember has no keys, so the object is built once per composition slot.
 */
@Composable
fun NoriaContext.splitStateCell(
    windowEntity: WindowEntity,
    splitPanelEntity: SplitPanelEntity
): StateCell<Dp?> {
    val pluginScope = LocalPluginScope.current
    val localState = state { splitPanelEntity.length?.dp }
    // Local updates are applied immediately and also handed to the entity asynchronously
    return remember {
        object : StateCell<Dp?> {
            override fun ReadScope.read(): Dp? = read(localState)

            /**
             * Updating local state first lets the UI follow a drag immediately. The async change
             * is handed localState itself, not a value, so it reads whatever is latest when it
             * runs.
             */
            override fun update(f: (Dp?) -> Dp?) {
                localState.update(f)
                pluginScope.changeAsync(WindowViewSplitStateCellUpdateClosure1x1x1(windowEntity, splitPanelEntity, localState))
            }
        }
    }
}


val PanelLayoutCoordinatesTestDataKey = TestDataKey<State<LayoutCoordinates?>>("panel-layout-coordinates-model")
val PanelFocusRefTestDataKey = TestDataKey<FocusNode?>("panel-focus-ref")
val SplitPanelEntityTestDataKey = TestDataKey<SplitPanelEntity>("split-panel-entity")

// The window is empty once it is initialized and no panel of its main panel has children.
internal fun WindowEntity.isEmptyState(): Boolean {
  val layout = layout() as FleetWindowLayoutEntity
  return initialized && layout.mainPanel.children.all { it.children.isEmpty() }
}

/**
 * Only the first matching renderer is consulted: if it has a null render, the result is false even
 * when a later entity would match with one.
 */
private fun WindowEntity.hasEmptyStateRenderer(): Boolean =
  EmptyStateRendererEntity.all().firstOrNull { it.match(this) }?.render != null

/**
 * Each letIfIs check runs in sequence, and the result comes from the last branch that matched. An
 * event matching none stays Unhandled. Close requests and dropped files run as sagas, while move,
 * resize and full-screen changes are async entity changes.
 */
internal fun handleWindowEvent(
  event: Event<out WindowEvent>,
  pluginScope: PluginScope,
  windowEntity: WindowEntity,
  window: Window,
): EventHandlerResult {
  var eventHandlerResult: EventHandlerResult = EventHandlerResult.Unhandled
  // A close request does not close the window synchronously; the saga decides and it is reported
  // Handled right away.
  event.letIfIs(WindowEvent.CloseRequested) {
    pluginScope.saga(body = WindowViewHandleWindowEventClosure1x1(windowEntity))
    eventHandlerResult = EventHandlerResult.Handled
  }
  event.letIfIs(WindowEvent.FocusChanged) { focusChangedEvent ->
    setWindowFocused(pluginScope, windowEntity, focusChangedEvent.focused)
    eventHandlerResult = EventHandlerResult.Handled
  }
  event.letIfIs(WindowEvent.Moved) { movedEvent ->
    pluginScope.changeAsync(WindowViewHandleWindowEventClosure3x1(windowEntity, movedEvent, window))
    eventHandlerResult = EventHandlerResult.Handled
  }
  event.letIfIs(WindowEvent.Resized) { resizedEvent ->
    pluginScope.changeAsync(WindowViewHandleWindowEventClosure4x1(windowEntity, resizedEvent))
    eventHandlerResult = EventHandlerResult.Handled
  }
  event.letIfIs(WindowEvent.FullScreenChanged) { fullScreenChangedEvent ->
    pluginScope.changeAsync(WindowViewHandleWindowEventClosure5x1(windowEntity, fullScreenChangedEvent))
    eventHandlerResult = EventHandlerResult.Handled
  }
  event.letIfIs(WindowEvent.DroppedFiles) { droppedFilesEvent ->
    pluginScope.saga(body = WindowViewHandleWindowEventClosure6x1(droppedFilesEvent, windowEntity))
    eventHandlerResult = EventHandlerResult.Handled
  }
  // Cursor and mouse events only reveal the cursor and stay unhandled for further processing.
  event.letIfIs(WindowEvent.CursorMoved) {
    window.setCursorVisible(true)
    eventHandlerResult = EventHandlerResult.Unhandled
  }
  event.letIfIs(WindowEvent.MouseInput) {
    window.setCursorVisible(true)
    eventHandlerResult = EventHandlerResult.Unhandled
  }
  return eventHandlerResult
}

/**
 * A missing status entity counts as connecting, so the skeleton is shown before any connection
 * information exists.
 */
internal fun connectingToWorkspace(): Boolean {
  val connectionStatusEntity = ConnectionStatusEntity.singleOrNull()
  return connectionStatusEntity == null ||
         connectionStatusEntity.status == ConnectionStatusEntity.ConnectionStatus.Connecting
}


/**
 * Returns the receiver unchanged when islands are disabled. Before layout coordinates are known it
 * yields an empty Modifier.
 */
internal fun Modifier.dndBorder(
  coordinates: State<LayoutCoordinates?>,
  offsetInWindow: State<Offset>,
): Modifier {
  if (!IslandsLayoutKey.islandsEnabled) {
    return this
  }

  return noriaComposed { noriaContext ->
    with(noriaContext) {
      val size = coordinates.value?.size
      if (size == null) {
        Modifier
      }
      else {
        // The radius is 60% of the smaller side, e.g. 400 by 300 gives 180. It is recomputed only
        // when size changes, while the gradient centre follows offsetInWindow on every read.
        val radius = remember(size) {
          min(size.width, size.height) * 0.6f
        }
        // Elevation of 2dp and a negative inset of 4dp draw the highlight outside the panel
        // bounds, using the same shape as island panels.
        Modifier.surface(
          elevation = 1.dp * 2,
          color = Brush.radialGradient(
            colors = listOf(theme[ThemeKeys.dragAndDropBorderHighlight], theme[ThemeKeys.dragAndDropBorder]),
            center = offsetInWindow.value,
            radius = radius,
          ),
          shape = islandSplitPanelShape,
          inset = -2.dp * 2,
        )
      }
    }
  }
}

/**
 * Returns true only when a close saga was launched. The result is false if the source is null,
 * deleted, the active window, or still holds tabs. True means the close is scheduled rather than
 * finished, and it still goes through the close interceptors.
 */
fun PluginScope.closeWindowIfNoTabsLeft(sourceWindow: WindowEntity?, activeWindow: WindowEntity): Boolean {
  return sourceWindow?.takeIfExists()?.takeIf { window ->
    window != activeWindow && !window.hasTabs()
  }?.let { emptyWindow ->
    saga {
      closeWindow(emptyWindow, checkInterceptors = true)
    }
    true
  } ?: false
}

// A window has tabs if any of its panels still contains a tab group with tabs.
private fun WindowEntity.hasTabs(): Boolean {
  val layout = layout() as FleetWindowLayoutEntity
  return layout.exists() && (
    layout.mainPanel.findTabGroup { it.tabs.isNotEmpty() } != null ||
    layout.leftPanel.findTabGroup { it.tabs.isNotEmpty() } != null ||
    layout.rightPanel.findTabGroup { it.tabs.isNotEmpty() } != null ||
    layout.bottomPanel.findTabGroup { it.tabs.isNotEmpty() } != null
  )
}

/**
 * Rounded style gives 8dp corners; every other style falls back to square corners.
 */
val NoriaContext.islandSplitPanelShape: Shape
    @Composable get() = if (IslandsLayoutKeys.panelsStyleKey.current == PanelsStyle.Rounded) {
        RoundedCornerShape(8.dp)
    } else {
        RectangleShape
    }

@Composable()
fun NoriaContext.islandSplitViewOptions(): SplitViewOptions {
    val splitViewOptions = animatedSplitViewOptions()
    val splitterWidth = islandSplitterWidth
    val splitterHitBoxTolerance = islandSplitterHitBoxTolerance
    return splitViewOptions.copy(splitterWidth = splitterWidth, splitterHitBoxTolerance = splitterHitBoxTolerance)
}

/**
 * Regular gives a 1dp splitter with a 2dp hit-box tolerance, and Large gives 8dp with 4dp.
 */
val NoriaContext.islandSplitterWidth: Dp
    @Composable get() = when (IslandsLayoutKeys.panelsSplitterWidthKey.current) {
        SplitterWidth.Regular -> 1.dp
        SplitterWidth.Large -> 8.dp
    }

private val NoriaContext.islandSplitterHitBoxTolerance: Dp
    @Composable get() = when (IslandsLayoutKeys.panelsSplitterWidthKey.current) {
        SplitterWidth.Regular -> 2.dp
        SplitterWidth.Large -> 4.dp
    }
