/*
 * Adapts handleWindowEvent to a one-argument event handler. The plugin scope, window entity and
 * window are captured at construction, and each event is forwarded with them, returning
 * handleWindowEvent's result.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope

import noria.windowManagement.api.Event
import noria.windowManagement.api.EventHandlerResult
import noria.windowManagement.api.Window
import noria.windowManagement.extensions.WindowEvent

internal class WindowViewRealWindowWindowEventHandlerClosure2x1x1(
  private val pluginScope: PluginScope,
  private val windowEntity: WindowEntity,
  private val window: Window,
) : (Event<out WindowEvent>) -> EventHandlerResult {
  override fun invoke(windowEvent: Event<out WindowEvent>): EventHandlerResult =
    handleWindowEvent(windowEvent, pluginScope, windowEntity, window)
}
