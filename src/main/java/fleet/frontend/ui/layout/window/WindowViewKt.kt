/*
 * Lays out a window as a main area framed by left, right and bottom panels, and shows a
 * connecting-to-workspace progress view over it until the window is ready. Each side panel can get
 * a split model whose length and visibility animate, and the main area is padded by those lengths.
 * closeWindow runs under a shared mutex and picks one path. A window that is not the last entity
 * is simply deleted. For the last one, the choice depends on close interceptors, supervisor
 * status, the window manager's window count and a frontend setting. closeAllWindows feeds every
 * window through closeWindow in one saga. patchEditorFonts rebuilds the theme's three code text
 * styles from editor settings, and dndDroppableWithBorder decides when a dragged tab gets a drop
 * border.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.frontend.IslandsLayoutKeys
import fleet.frontend.PanelsStyle
import fleet.frontend.layout.WindowEntity
import fleet.util.letIf
import noria.NoriaContext
import noria.StateCell
import noria.state
import noria.ui.components.split.SplitModel
import fleet.dock.api.DockExit
import fleet.dock.api.LocalStorage
import fleet.dock.api.ShipScope
import fleet.dock.connectors.LocalWorkspaceParams
import fleet.dock.connectors.WelcomeScreenParams
import fleet.dock.connectors.getDefaultShipDescriptor
import fleet.dock.connectors.launchWelcomeScreen
import fleet.dock.connectors.supervisorShipId
import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.FrontendEntity
import fleet.frontend.closeFrontend
import fleet.frontend.isSupervisor
import fleet.frontend.layout.bringWindowToFront
import fleet.frontend.layout.deleteWindow
import fleet.frontend.layout.recovery.storeCurrentLayout
import fleet.frontend.layout.tryMarkWindowReused
import fleet.frontend.settings.queryFrontendSettings
import fleet.frontend.ui.CloseInterceptorResult
import fleet.frontend.ui.CloseType
import fleet.frontend.ui.sortedInterceptors
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.sync.withLock
import noria.windowManagement.extensions.WindowManagerPropertyKeys
import noria.windowManagement.extensions.windowManager
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.unit.sp
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.FontFeatureTag
import fleet.compose.theme.text.FontSpec
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.ui.FrontendUiPlugin
import fleet.kernel.plugins.findPluginScope
import fleet.kernel.saga
import noria.model.Theme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import com.jetbrains.rhizomedb.exists
import fleet.compose.theme.density
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.ui.tabs.tabRowHeight
import noria.ui.withModifier
import noria.ui.components.DragAndDropTransferTarget
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.Spring.DampingRatioNoBouncy
import androidx.compose.animation.core.Spring.StiffnessLow
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.ui.zIndex
import fleet.frontend.editor.toFontFeatures
import noria.composable
import noria.ui.components.split.DividerWithDraggableSplitter
import noria.ui.components.split.attachSplitModelToTransition
import noria.ui.components.split.emptySplitModel
import noria.ui.components.split.possiblyClearDropSplitter
import noria.ui.components.split.withSplitModel
import noria.ui.components.split.DragEdge.Start
import noria.ui.components.split.DragEdge.Stop
import noria.ui.components.split.SplitDimension.HEIGHT
import noria.ui.components.split.SplitDimension.WIDTH
import noria.ui.components.split.SplitterOrientation.COLUMN
import noria.ui.components.split.SplitterOrientation.ROW

@Composable
internal fun NoriaContext.renderWindowGrid(
    window: WindowEntity?,
    isLeftVisible: StateCell<Boolean> = state { true },
    showLeftBorder: State<Boolean>,
    leftSplitLength: StateCell<Dp>? = null,
    isRightVisible: StateCell<Boolean> = state { true },
    rightSplitLength: StateCell<Dp>? = null,
    showRightBorder: State<Boolean>,
    isBottomVisible: StateCell<Boolean> = state { true },
    bottomSplitLength: StateCell<Dp>? = null,
    showBottomBorder: State<Boolean>,
    showMainBorder: State<Boolean>,
    left: @Composable NoriaContext.(SplitModel) -> Unit,
    right: @Composable NoriaContext.(SplitModel) -> Unit,
    main: @Composable NoriaContext.() -> Unit,
    bottom: @Composable NoriaContext.(SplitModel) -> Unit,
) {
    // In the Rounded panels style, the grid is inset by 4dp on the start, end and bottom edges.
    // When the splitter-preserving key is set, padding() with no arguments is used instead, which
    // adds zero inset. Other styles leave the modifier unchanged.
    val modifier = Modifier.letIf<Modifier>(IslandsLayoutKeys.panelsStyleKey.current == PanelsStyle.Rounded) {
        if (IslandsLayoutKeys.panelsPreserveSplitterKey.current) {
            it.padding()
        }
        else {
            it.padding(start = 4.dp, end = 4.dp, bottom = 4.dp)
        }
    }
    // propagateMinConstraints hands the incoming minimum size to the children, so the grid box and
    // the overlay below both get it.
    Box(modifier, propagateMinConstraints = true) {
        Box {
            // With a length cell, a split model is built from that length and keyed on the current
            // visibility flag. The left content receives the model, and the model is returned for
            // the divider and the main-area padding. Without a length cell, the content gets
            // emptySplitModel and null is returned, so no start padding is applied.
            val leftSplitModel = if (leftSplitLength != null) {
                withSplitModel(leftSplitLength.current,
                               Alignment.CenterStart,
                               key = isLeftVisible.current) { splitModel ->
                    splitModel.attachLengthToTransition()
                    // Hiding animates with a non-bouncy, low-stiffness spring, and showing uses
                    // FastOutLinearInEasing. possiblyClearDropSplitter runs on the model when the
                    // transition finishes.
                    attachSplitModelToTransition(splitModel = splitModel,
                                                 state = isLeftVisible,
                                                 dimension = WIDTH,
                                                 outDecay = spring(
                                                     dampingRatio = DampingRatioNoBouncy,
                                                     stiffness = StiffnessLow,
                                                     visibilityThreshold = Dp.VisibilityThreshold
                                                 ), inDecay = FastOutLinearInEasing, onFinished = {
                            possiblyClearDropSplitter(splitModel)
                        })
                    // The model's visible flag is bound to isLeftVisible before the content is
                    // rendered with it.
                    splitModel.visible.applyState(isLeftVisible)
                    left(splitModel)
                    splitModel
                }
            }
            else {
                left(emptySplitModel)
                null
            }
            // The divider is drawn only while the panel is visible and its border is wanted. It
            // receives leftSplitModel as is, so it can be null when no length cell was passed.
            if (isLeftVisible.current && showLeftBorder.value) {
                DividerWithDraggableSplitter(leftSplitModel, ROW, Offset.Zero, dragEdge = Stop)
            }
            // This follows the same steps as the left panel, but it is anchored at CenterEnd and
            // its divider uses the Start drag edge.
            val rightSplitModel = if (rightSplitLength != null) {
                withSplitModel(rightSplitLength.current,
                               Alignment.CenterEnd,
                               key = isRightVisible.current) { splitModel ->
                    splitModel.attachLengthToTransition()
                    attachSplitModelToTransition(splitModel = splitModel,
                                                 state = isRightVisible,
                                                 dimension = WIDTH,
                                                 outDecay = spring(
                                                     dampingRatio = DampingRatioNoBouncy,
                                                     stiffness = StiffnessLow,
                                                     visibilityThreshold = Dp.VisibilityThreshold
                                                 ), inDecay = FastOutLinearInEasing,
                                                 onFinished = {
                            possiblyClearDropSplitter(splitModel)
                        })
                    splitModel.visible.applyState(isRightVisible)
                    right(splitModel)
                    splitModel
                }
            }
            else {
                right(emptySplitModel)
                null
            }
            if (isRightVisible.current && showRightBorder.value) {
                DividerWithDraggableSplitter(rightSplitModel, ROW, Offset.Zero, Start)
            }
            // The middle area is inset by the side panels' current lengths. For example, a 250dp
            // left panel with no right length cell gives 250dp start padding and 0dp end padding.
            // zIndex -1 draws this area beneath the side panels and their dividers.
            Box(Modifier.zIndex(-1f).padding(start = leftSplitModel?.currentLength ?: 0.dp, end = rightSplitModel?.currentLength ?: 0.dp)) {
            // Unlike the side panels, the bottom panel binds visibility before attaching the
            // length transition, is anchored at BottomStart, and animates HEIGHT instead of WIDTH.
            val bottomSplitModel = if (bottomSplitLength != null) {
                withSplitModel(bottomSplitLength.current,
                               Alignment.BottomStart,
                               key = isBottomVisible.current) { splitModel ->
                    splitModel.visible.applyState(isBottomVisible)
                    splitModel.attachLengthToTransition()
                    attachSplitModelToTransition(splitModel = splitModel,
                                                 state = isBottomVisible,
                                                 dimension = HEIGHT,
                                                 outDecay =
                    spring(dampingRatio = DampingRatioNoBouncy,
                           stiffness = StiffnessLow,
                           visibilityThreshold = Dp.VisibilityThreshold),
                                                 inDecay = FastOutLinearInEasing,
                                                 onFinished = {
                        possiblyClearDropSplitter(splitModel)
                    })
                    bottom(splitModel)
                    splitModel
                }
            }
            else {
                bottom(emptySplitModel)
                null
            }
            if (isBottomVisible.current && showBottomBorder.value) {
                DividerWithDraggableSplitter(bottomSplitModel,
                                             COLUMN,
                                             Offset.Zero,
                                             Stop)
            }
            // The main content is inset from the bottom by the bottom panel's current length and,
            // like its parent, is drawn beneath the panels.
            Box(Modifier.zIndex(-1f).padding(bottom = bottomSplitModel?.currentLength ?: 0.dp)) {
                main()
            }
            }
        }
        // The overlay is skipped only when no workspace connection is in progress and the window
        // is initialized. A null window therefore always keeps the overlay up.
        if (!connectingToWorkspace() && window?.initialized == true) {
            return@Box
        }
        // shown while the workspace is connecting or the window is not initialized yet
        Box(Modifier.matchParentSize(), propagateMinConstraints = true) {
            // A centered task view with a progress indicator fills the grid's area while the
            // overlay is shown.
            Column(Modifier.align(Alignment.Center)) {
                TaskView(icon = Icons.Workspace,
                         text = noriaLoc(Loc.WorkspaceClient::connectingToWorkspace),
                         summary = noriaLoc(Loc.WorkspaceClient::connectingToWorkspaceHint),
                         showProgress = true)
            }
        }
    }
}

/**
 * All window closes share closeWindowMutex, so the window-count checks and the action taken on
 * them run one close at a time. If checkInterceptors is false, the workspace close interceptors
 * are not consulted.
 */
suspend fun closeWindow(window: WindowEntity, checkInterceptors: Boolean = true) {
    // The context is captured once; ShipScope, LocalStorage and DockExit are read from it below,
    // and each read asserts presence with !!.
    val coroutineContext = currentCoroutineContext()
    closeWindowMutex.withLock {
        // This counts window entities; totalWindows below counts the window manager's windows, and
        // the two are checked separately.
        if (WindowEntity.all().size == 1) {
            val windowManager = windowManager()
            if (checkInterceptors) {
                // Any interceptor that doesn't let the close continue keeps the window open
                if (sortedInterceptors(CloseType.WORKSPACE).any { it.handle { } != CloseInterceptorResult.CONTINUE }) {
                    bringWindowToFront(window, windowManager)
                    return
                }
            }

            val shipScope = coroutineContext[ShipScope]!!
            val defaultShipDescriptor = coroutineContext.getDefaultShipDescriptor()
            // The window manager's windows property is asserted non-null, and its count decides
            // the branches below.
            val totalWindows = windowManager.get(WindowManagerPropertyKeys.windows)!!.count()
            // A supervisor with other window-manager windows only deletes this window. Otherwise
            // the current layout is stored before the frontend closes, and the window is deleted
            // last.
            if (isSupervisor()) {
                if (totalWindows > 1) {
                    deleteWindow(window)
                    return
                }
                logger.info { "Shutting down because last window is being closed" }
                storeCurrentLayout(coroutineContext[LocalStorage]!!)
                closeFrontend()
                deleteWindow(window)
                return
            }
            // A non-supervisor with one window-manager window either shows the welcome screen or
            // shuts down. With several window-manager windows it only closes the frontend and does
            // not delete the window.
            if (totalWindows == 1) {
                if (queryFrontendSettings(FleetFrontendSettingsKeys.showEmptyWorkspaceOnLastClosedWindow)) {
                    // The welcome screen is launched only when a frontend entity exists; in both
                    // cases the method returns without deleting the window.
                    if (FrontendEntity.singleOrNull() != null) {
                        // The welcome screen may take over this window's id through
                        // tryMarkWindowReused. A window with no id passes a null finalWindowId.
                        val windowIdToReuse = window.id?.let { tryMarkWindowReused(it) }
                        logger.info { "Closing frontend and showing welcome screen" }
                        val shipHandle = shipScope.launchWelcomeScreen(
                            defaultShipDescriptor, WelcomeScreenParams(
                                finalWindowId = windowIdToReuse,
                                shipStartReason = LocalWorkspaceParams.ShipStartReason.LastWindowClosed
                            )
                        )
                        // The frontend is closed only after the welcome-screen ship handle has
                        // been awaited.
                        shipHandle.await()
                        closeFrontend()
                    }
                    return
                } else {
                    logger.info { "Closing frontend and telling supervisor to shut down" }
                    // If the supervisor ship is found, it is asked to perform closeIfHidden and
                    // that call is awaited. Otherwise the dock is told to quit with code 0.
                    val supervisorShip = shipScope.ships.value[supervisorShipId]?.handle?.await()
                    if (supervisorShip != null) {
                        supervisorShip.perform("closeIfHidden").await()
                        return
                    } else {
                        coroutineContext[DockExit]!!.quit(0)
                        return
                    }
                }
            } else {
                closeFrontend()
            }
        } else {
            // Not the last window: just remove it
            deleteWindow(window)
        }
    }
}


/**
 * Every window goes through closeWindow inside one saga in the FrontendUiPlugin scope.
 * Interceptors are skipped, so none of them can keep a window open. Each call still takes the
 * mutex and chooses the last-window or non-last-window path from the counts at that moment.
 */
internal fun closeAllWindows() {
  saga(findPluginScope(FrontendUiPlugin)) {
    for (window in WindowEntity.all()) {
      closeWindow(window, checkInterceptors = false)
    }
  }
}

/**
 * This returns a patched theme in which the code, codeBold and codeItalic text styles take family,
 * size, smoothing, hinting, line spacing and font features from the editor settings. The ligatures
 * setting sets calt, clig and liga to 1 when on and 0 when off.
 */
internal fun Theme.patchEditorFonts(): Theme {
  val ligatures = queryFrontendSettings(EditorRenderingSettingsKeys.ligatures)
  val ligaturesFontFeatures = mapOf(
    FontFeatureTag.calt to if (ligatures) 1 else 0,
    FontFeatureTag.clig to if (ligatures) 1 else 0,
    FontFeatureTag.liga to if (ligatures) 1 else 0
  )

  val fontFamily = queryFrontendSettings(EditorRenderingSettingsKeys.fontFamily)
  val fontSize = queryFrontendSettings(EditorRenderingSettingsKeys.fontSize)
  val fontWeight = queryFrontendSettings(EditorRenderingSettingsKeys.fontWeight)
  val lineSpacing = queryFrontendSettings(EditorRenderingSettingsKeys.lineSpacing)
  val fontFeatures = queryFrontendSettings(EditorRenderingSettingsKeys.fontFeatures).toFontFeatures()
  val fontHinting = queryFrontendSettings(EditorRenderingSettingsKeys.fontHinting)
  val fontSmoothing = queryFrontendSettings(EditorRenderingSettingsKeys.fontSmoothing)

  // The existing baseline shift is kept only while the font family stays the same.
  return patch(
    TextStyleKeys.code to get(
      TextStyleKeys.code).run {
      // Font features combine in order: the style's own features, then the ligature flags, then
      // the user's features from settings. Inside copy, fontSpec still refers to the old spec, so
      // the baseline shift survives only when the family is unchanged. For example, if the theme
      // uses family A with a shift and the setting is A, the shift is kept; if the setting is B,
      // it becomes None. The code style takes its weight from the fontWeight setting.
      copy(
        fontSpec = FontSpec(fontFamily, fontSize.sp, fontWeight, fontSmoothing = fontSmoothing, fontHinting = fontHinting),
        lineHeight = lineSpacing,
        fontFeatures = this.fontFeatures + ligaturesFontFeatures + fontFeatures,
        baselineShift = if (fontFamily == fontSpec.family)
          baselineShift
        else BaselineShift.None)
    },
    TextStyleKeys.codeBold to get(TextStyleKeys.codeBold).run {
      // The bold style keeps its own theme weight instead of the fontWeight setting.
      copy(
        fontSpec = FontSpec(fontFamily, fontSize.sp, fontSpec.weight, fontSmoothing = fontSmoothing, fontHinting = fontHinting),
        lineHeight = lineSpacing,
        fontFeatures = this.fontFeatures + ligaturesFontFeatures + fontFeatures,
        baselineShift = if (fontFamily == fontSpec.family)
          baselineShift else BaselineShift.None)
    },
    TextStyleKeys.codeItalic to get(TextStyleKeys.codeItalic).run {
      // The italic style uses the fontWeight setting and also passes true as the fourth FontSpec
      // argument.
      copy(
        fontSpec = FontSpec(fontFamily, fontSize.sp, fontWeight, true, fontSmoothing = fontSmoothing, fontHinting = fontHinting),
        lineHeight = lineSpacing,
        fontFeatures = this.fontFeatures + ligaturesFontFeatures + fontFeatures,
        baselineShift = if (fontFamily == fontSpec.family)
          baselineShift else BaselineShift.None)
    }
  )
}


// Drop target for dragged tabs over a split panel; the border is shown while the
// pointer is outside all of the panel's row rectangles.
internal fun NoriaContext.dndDroppableWithBorder(
    showBorder: MutableState<Boolean>,
    coordinates: State<LayoutCoordinates?>,
    split: SplitPanelEntity,
) = composable {
    // Holds the last pointer position seen during a drag; dndBorder reads it when the border is
    // drawn.
    val offset = remember { mutableStateOf(Offset.Zero) }
    // The tab row height is converted to pixels so it can be compared with the pointer's y offset.
    val tabRowHeight = with(density) { tabRowHeight().toPx() }
    DragAndDropTransferTarget(
        onDrag = { data, pointerOffset, size ->
            if (split.exists()) {
                // The border shows when the panel has no tab group with tabs, or when the pointer
                // is below the tab row. For example, with a 30px tab row over a panel that has
                // tabs, y = 12 gives no border and y = 80 shows one. Updates happen only while the
                // split entity still exists.
                showBorder.value = split.findTabGroup { it.tabs.isNotEmpty() } == null || pointerOffset.y > tabRowHeight
                offset.value = pointerOffset
            }
        },
        onDragExit = {
            showBorder.value = false
        },
        onDrop = WindowViewDndDroppableWithBorderClosure3,
        highlight = false,
        key = DraggedTabEntityKey,
    ) {
        // The dndBorder modifier is applied only while showBorder is set; otherwise the content is
        // wrapped with a plain Modifier.
        val modifier = if (showBorder.value) {
            Modifier.dndBorder(coordinates, offset)
        }
        else {
            Modifier
        }
        withModifier(modifier, WindowViewDndDroppableWithBorderClosure4x2(split))
    }
}
