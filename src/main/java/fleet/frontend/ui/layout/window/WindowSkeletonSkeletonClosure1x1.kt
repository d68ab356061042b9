/*
 * Handles a native close request: it starts closing the window in a saga, with interceptors
 * checked, and marks the event handled.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.windowManagement.api.Event
import noria.windowManagement.api.EventHandlerResult
import noria.windowManagement.extensions.WindowEvent
import java.util.concurrent.atomic.AtomicReference

internal class WindowSkeletonSkeletonClosure1x1(
  private val pluginScope: PluginScope,
  private val eventHandlerResult: AtomicReference<EventHandlerResult?>,
  private val window: WindowEntity,
) : (Event<WindowEvent.CloseRequested>) -> Unit {
  override fun invoke(event: Event<WindowEvent.CloseRequested>) {
    pluginScope.saga { closeWindow(window, checkInterceptors = true) }
    // Handled is set at once, while the saga may still be running.
    eventHandlerResult.set(EventHandlerResult.Handled)
  }
}
