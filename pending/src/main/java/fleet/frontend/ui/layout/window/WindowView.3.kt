package fleet.frontend.ui.layout.window

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import fleet.compose.theme.TestDataKey
import fleet.frontend.connection.ConnectionStatusEntity
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.layout
import fleet.frontend.ui.workspaces.EmptyStateRendererEntity
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.ui.core.FocusNode
import noria.windowManagement.api.Event
import noria.windowManagement.api.EventHandlerResult
import noria.windowManagement.api.Window
import noria.windowManagement.api.letIfIs
import noria.windowManagement.extensions.WindowEvent
import noria.windowManagement.extensions.focused
import noria.windowManagement.extensions.setCursorVisible

val PanelLayoutCoordinatesTestDataKey = TestDataKey<State<LayoutCoordinates?>>("panel-layout-coordinates-model")
val PanelFocusRefTestDataKey = TestDataKey<FocusNode?>("panel-focus-ref")
val SplitPanelEntityTestDataKey = TestDataKey<SplitPanelEntity>("split-panel-entity")

// The window is empty once it is initialized and no panel of its main panel has children.
private fun WindowEntity.isEmptyState(): Boolean {
  val layout = layout() as FleetWindowLayoutEntity
  return initialized && layout.mainPanel.children.all { it.children.isEmpty() }
}

private fun WindowEntity.hasEmptyStateRenderer(): Boolean =
  EmptyStateRendererEntity.all().firstOrNull { it.match(this) }?.render != null

internal fun handleWindowEvent(
  event: Event<out WindowEvent>,
  pluginScope: PluginScope,
  windowEntity: WindowEntity,
  window: Window,
): EventHandlerResult {
  var eventHandlerResult: EventHandlerResult = EventHandlerResult.Unhandled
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

private fun connectingToWorkspace(): Boolean {
  val connectionStatusEntity = ConnectionStatusEntity.singleOrNull()
  return connectionStatusEntity == null ||
         connectionStatusEntity.status == ConnectionStatusEntity.ConnectionStatus.Connecting
}
