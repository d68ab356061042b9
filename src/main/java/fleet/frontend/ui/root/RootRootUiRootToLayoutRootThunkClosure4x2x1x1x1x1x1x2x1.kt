/*
 * Gives the size of the root layout, read from its stored coordinates; the result is null while no
 * coordinates are stored.
 */
package fleet.frontend.ui.root

import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.IntSize
import noria.ReadScope

internal class RootRootUiRootToLayoutRootThunkClosure4x2x1x1x1x1x1x2x1(
  private val uiRoot: UiRoot,
  private val layoutRoot: State<LayoutCoordinates?>,
) : (ReadScope) -> IntSize? {
  override fun invoke(scope: ReadScope): IntSize? = layoutRoot.value?.size
}
