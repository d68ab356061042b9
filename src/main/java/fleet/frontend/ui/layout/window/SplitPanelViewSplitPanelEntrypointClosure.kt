/*
 * Entry point that renders a split panel entity by calling splitPanel for it inside a composable
 * block of the supplied context.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.navigation.RenderLocation

import noria.NoriaContext
import noria.composable

internal object SplitPanelViewSplitPanelEntrypointClosure : (NoriaContext, SplitPanelEntity, RenderLocation) -> Unit {
  override operator fun invoke(entityRenderer: NoriaContext, entity: SplitPanelEntity, options: RenderLocation) {
    with(entityRenderer) {
      composable { splitPanel(entity) }
    }
  }
}
