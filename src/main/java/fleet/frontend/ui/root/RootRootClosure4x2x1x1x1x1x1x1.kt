/*
 * Copies the native window's id into its window entity.
 */
package fleet.frontend.ui.root

import com.jetbrains.rhizomedb.exists
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope
import noria.Cell
import noria.readNonReactive

// once the native window is there, the window entity knows its id
internal class RootRootClosure4x2x1x1x1x1x1x1(
  private val windowDataCell: Cell<WindowData>,
  private val pluginScope: PluginScope,
  private val windowEntity: WindowEntity,
) : () -> Unit {
  override fun invoke() {
    // Read without subscribing, so a change of the cell does not rerun the caller.
    val windowId = windowDataCell.readNonReactive().window.windowId
    pluginScope.changeAsync {
      // Writes only while the entity still exists and its id differs, so an equal id causes no
      // change.
      if (windowEntity.exists() && windowEntity.id != windowId) windowEntity[WindowEntity.idAttr] = windowId
    }
  }
}
