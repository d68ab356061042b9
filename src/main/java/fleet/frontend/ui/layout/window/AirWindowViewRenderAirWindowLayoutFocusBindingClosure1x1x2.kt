/*
 * Handles a new focused id from a focus binding by showing the matching layout entity in the given
 * window, replacing the previous item, through an asynchronous change.
 */
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.exists
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.show
import fleet.kernel.plugins.PluginScope
import noria.ClosureContext

internal class AirWindowViewRenderAirWindowLayoutFocusBindingClosure1x1x2(
  private val pluginScope: PluginScope,
  private val windowEntity: WindowEntity,
) : (ClosureContext, Any?) -> Unit {
  override operator fun invoke(focusBinding: ClosureContext, newFocusedEid: Any?) {
    // Values that are not Int ids, including null, are ignored.
    if (newFocusedEid is Int) {
      // as? drops any id whose entity is not a LayoutEntity.
      val focusedChild = entity(newFocusedEid) as? LayoutEntity
      if (focusedChild != null) {
        pluginScope.changeAsync {
          // The change runs later, so existence is checked again; if the entity was removed in the
          // meantime, nothing is shown.
          if (focusedChild.exists()) {
            show(
              focusedChild,
              of = ShowOpts(
                removePreviousItem = true,
                inWindow = windowEntity
              )
            )
          }
        }
      }
    }
  }
}
