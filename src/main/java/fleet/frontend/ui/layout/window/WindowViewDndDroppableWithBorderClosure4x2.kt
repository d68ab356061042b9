/*
 * Renders the captured split panel entity at the panel render location when invoked with a Noria
 * context, so it can be passed as content.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.navigation.RenderLocation
import fleet.frontend.renderEntity

import noria.NoriaContext

internal class WindowViewDndDroppableWithBorderClosure4x2(
  private val split: SplitPanelEntity
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    with(context) {
      renderEntity(
        split,
        RenderLocation.Panel,
      )
    }
  }
}
