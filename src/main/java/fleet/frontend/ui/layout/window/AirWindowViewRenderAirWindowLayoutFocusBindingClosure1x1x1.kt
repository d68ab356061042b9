/*
 * Reads the entity id of the layout's currently focused child for a focus binding.
 */
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.takeIfExists
import fleet.frontend.layout.AirWindowLayoutEntity
import noria.ReadScope

internal class AirWindowViewRenderAirWindowLayoutFocusBindingClosure1x1x1(
  private val windowLayoutEntity: AirWindowLayoutEntity,
) : (ReadScope) -> Any? {
  override operator fun invoke(focusBinding: ReadScope): Any? {
    // takeIfExists gives null for a deleted layout, so the result is null in that case or when no
    // child is focused.
    return windowLayoutEntity.takeIfExists()?.focusedChild?.eid
  }
}
