package fleet.frontend.ui.layout.window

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

internal val logger: KLogger by lazy(WindowViewLoggerClosure2)

val LocalWindowEntity: ProvidableCompositionLocal<WindowEntity> =
  staticCompositionLocalOf(WindowViewLocalWindowEntityClosure)

val LocalWindowLayoutEntity: ProvidableCompositionLocal<WindowRootLayoutEntity> =
  staticCompositionLocalOf(WindowViewLocalWindowLayoutEntityClosure)

const val LeftPanelSubtree: String = "LeftPanelSubtree"
const val RightPanelSubtree: String = "RightPanelSubtree"
const val BottomPanelSubtree: String = "BottomPanelSubtree"
const val MainPanelSubtree: String = "MainPanelSubtree"

private val PanelLayoutCoordinatesTestDataKey: TestDataKey<State<LayoutCoordinates>> =
  TestDataKey("panel-layout-coordinates-model")

private val PanelFocusRefTestDataKey: TestDataKey<FocusNode> =
  TestDataKey("panel-focus-ref")

private val SplitPanelEntityTestDataKey: TestDataKey<SplitPanelEntity> =
  TestDataKey("split-panel-entity")

private val closeWindowMutex: Mutex = Mutex(false)

@Composable
fun NoriaContext.window(window: WindowEntity) {
  // Window events received while the skeleton is shown, handed over to the real window later
  val skeletonEvents = remember { ArrayList<Event<out WindowEvent>>() }
  val processedDbStateFlow = getCurrent(LocalProcessedDbTimestampsStateFlow)
  val fusApi = getCurrent(LocalFusApiNoria)
  if (connectingToWorkspace()) {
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
    sideEffect {
      skeletonEvents.clear()
    }
  }
}
