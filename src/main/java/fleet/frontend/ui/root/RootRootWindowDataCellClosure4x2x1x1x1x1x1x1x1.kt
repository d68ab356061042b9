/*
 * Builds one window's content by calling windowBuilder with the given context and the window
 * entity captured at creation.
 */
package fleet.frontend.ui.root

import fleet.frontend.layout.WindowEntity
import noria.NoriaContext

internal class RootRootWindowDataCellClosure4x2x1x1x1x1x1x1x1(
  private val windowBuilder: (NoriaContext, WindowEntity) -> Unit,
  private val windowEntity: WindowEntity,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) = windowBuilder(context, windowEntity)
}
