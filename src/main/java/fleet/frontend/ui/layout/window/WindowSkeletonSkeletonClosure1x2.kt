/*
 * Passes each focus change event of the native window, together with the window entity, to an
 * asynchronous change in the plugin scope.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope
import noria.windowManagement.api.Event
import noria.windowManagement.extensions.WindowEvent

internal class WindowSkeletonSkeletonClosure1x2(
  private val pluginScope: PluginScope,
  private val window: WindowEntity,
) : (Event<WindowEvent.FocusChanged>) -> Unit {
  override fun invoke(event: Event<WindowEvent.FocusChanged>) {
    pluginScope.changeAsync(WindowSkeletonSkeletonClosure1x2x1(window, event))
  }
}
