/*
 * Builds the native windows of the frontend. root provides the selected theme, starting from
 * DefaultTheme, and runs one movable group per window entity, so each window's state follows its
 * entity. withWindow creates the native window once per entity, reacts to database changes of that
 * entity, and fills the window with content inside focus data that actions read. WindowData
 * carries the window, its focus root and its layout coordinates for the other closures.
 */
package fleet.frontend.ui.root

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import com.jetbrains.rhizomedb.asOf
import com.jetbrains.rhizomedb.exists
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.overlay.OverlayHost
import fleet.compose.theme.theme
import fleet.compose.foundation.focusData
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.actionKeyHandler
import fleet.frontend.layout.WindowEntity
import fleet.frontend.theme.selectedThemeState
import fleet.kernel.KernelContextElement
import fleet.themes.DefaultTheme
import fleet.util.Os
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import noria.Cell
import noria.model.CommonDataKeys
import noria.model.TraversableFocusTargets
import androidx.compose.ui.platform.LocalFocusManager
import noria.model.Theme
import noria.NoriaContext
import noria.cell
import noria.remember
import noria.composable
import noria.impl.effectCoroutineContextCompositionLocal
import noria.lambda
import noria.noriaContext
import noria.state
import noria.ui.core.FocusNode
import noria.ui.core.LocalWindow
import noria.ui.core.MainOverlayHost
import noria.ui.loop.LocalWindowManager
import noria.windowManagement.api.Window
import java.util.concurrent.ConcurrentHashMap

/** What a window's test can reach: its focus tree and its layout. */
data class WindowTestData(val focusRoot: FocusNode, val layoutRoot: State<LayoutCoordinates?>)

/**
 * Holds the focus node at the root of a window's content.
 */
class UiRoot(val focusRoot: FocusNode)

/**
 * layoutRoot is null until the window's content is first positioned.
 */
data class WindowData(val window: Window, val uiRoot: UiRoot, val layoutRoot: State<LayoutCoordinates?>)

/** One native window for each window entity, in the theme selected. */
fun NoriaContext.root(
  windowBuilder: (NoriaContext, WindowEntity) -> Unit,
  windowIcons: List<ByteArray>,
  testDataRegistry: ConcurrentHashMap<Long, WindowTestData>?,
) = composable {
  /**
   * Starts as DefaultTheme and changes whenever the producer, handed to
   * RootWindowThemeThemeClosure2x1, sets a new value.
   */
  val theme = produceState<Theme>(DefaultTheme) {
    RootWindowThemeThemeClosure2x1(selectedThemeState, DefaultTheme, this).invoke(this)
  }
  CompositionLocalProvider(LocalTheme provides theme.value) {
    noriaContext().lambda {
      for (windowEntity in WindowEntity.all()) {
        // Keyed by the entity's eid, so when window entities reorder or one disappears, the others
        // keep their composition state.
        composer.startMovableGroup(2113, windowEntity.eid)
        RootRootClosure4x2x1x1(1f, Os.INSTANCE.isMac, windowEntity, windowIcons, windowBuilder, testDataRegistry).invoke(this)
        composer.endMovableGroup()
      }
    }
  }
}

/** Opens the native window of [windowEntity] and builds its content; the cell holds the window and its roots. */
fun NoriaContext.withWindow(windowEntity: WindowEntity, windowIcons: List<ByteArray>, builder: NoriaContext.() -> Unit): Cell<WindowData> {
  val expectedToBeReused = state { RootWithWindowClosure2x1(windowEntity) }
  val fontRasterizationSettings = RootWithWindowFontRasterSettingsClosure(this)
  val windowManager = getCurrent(LocalWindowManager)
  val effectContext = getCurrent(effectCoroutineContextCompositionLocal)
  // Created once per window entity. The native window id is the entity's id, or its eid when it
  // has no id yet.
  val windowData = remember(windowEntity) {
    val window = windowManager.createWindow(windowEntity.id ?: windowEntity.eid.toLong())
    WindowData(window, UiRoot(FocusNode()), mutableStateOf(null))
  }
  composable {
    LaunchedEffect(windowEntity) {
      // Without a kernel in the effect context, nothing is watched.
      val kernel = effectContext[KernelContextElement] ?: return@LaunchedEffect
      // Each transaction is read as of its resulting database, giving the value for the window, or
      // null once the entity is gone. Only changed values pass on, and null ones are skipped.
      kernel.transactor.log
        .map { change -> change.dbAfter.asOf { if (windowEntity.exists()) RootWithWindowClosure2x1(windowEntity) else null } }
        .distinctUntilChanged()
        .collect { pair -> if (pair != null) RootWithWindowClosure2x2(expectedToBeReused).invoke(this, pair) }
    }
    windowManager.NativeWindow(windowData.window, disambiguatedTitle(windowEntity), windowIcons, fontRasterizationSettings) {
      // The window's content gets this window and the same effect context as the code that opened
      // it.
      CompositionLocalProvider(LocalWindow provides windowData.window, effectCoroutineContextCompositionLocal provides effectContext) {
        val focusTargets = TraversableFocusTargets(LocalFocusManager.current)
        // The cast holds because layoutRoot is made with mutableStateOf; each new position
        // replaces the stored coordinates.
        Box(Modifier.fillMaxSize().onGloballyPositioned { (windowData.layoutRoot as MutableState).value = it }
              .focusData {
                put(CommonDataKeys.WindowManagerActionDataKey, windowManager)
                put(CommonDataKeys.traversableFocusTargets, focusTargets)
                put(FleetDataKeys.window, windowEntity)
              }
              .actionKeyHandler(LocalPluginScope.current.contributionScope)) {
          RootWithWindowWindowDataClosure3x1(builder).invoke(noriaContext())
        }
      }
    }
  }
  // The cell always returns the same WindowData for this entity.
  return cell { windowData }
}

/** Runs the window's content with room for the overlays (popups, dialogs) that parts of it open. */
fun overlaysSupport(context: NoriaContext, builder: (NoriaContext) -> Unit) = context.composable {
  // Overlays opened by the content attach to MainOverlayHost, which fills the window.
  OverlayHost(MainOverlayHost, Modifier.fillMaxSize()) { builder(noriaContext()) }
}

/** The color behind the window's content. */
fun NoriaContext.frameBackground(): Color? = theme[ThemeKeys.backgroundPrimary]
