package fleet.frontend.ui.layout.window

import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.navigation.RenderOptions

import noria.NoriaContext

internal object SplitPanelViewSplitPanelEntrypointClosure : (NoriaContext, SplitPanelEntity, RenderOptions) -> Unit {
  override operator fun invoke(entityRenderer: NoriaContext, entity: SplitPanelEntity, options: RenderOptions) {
    with(entityRenderer) {
      splitPanel(entity)
    }
  }
}
