/*
 * Records which screen the native window is on: the name is read at call time and written to the
 * window entity later, in an async change.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.updatePositionInfo
import fleet.kernel.plugins.PluginScope
import noria.windowManagement.api.Window
import noria.windowManagement.extensions.name
import noria.windowManagement.extensions.screen

// the window entity remembers which screen its native window is on
internal class WindowViewRealWindowClosure2x1x1(
  private val pluginScope: PluginScope,
  private val windowEntity: WindowEntity,
  private val window: Window,
) : () -> Unit {
  override fun invoke() {
    val screenName = window.screen.name
    pluginScope.changeAsync {
      // The entity may be gone by then, and an unchanged name writes nothing.
      if (exists(windowEntity) && windowEntity.screenName != screenName) updatePositionInfo(windowEntity, screenName = screenName)
    }
  }
}
