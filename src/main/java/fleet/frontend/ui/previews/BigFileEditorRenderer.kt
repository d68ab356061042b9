package fleet.frontend.ui.previews

import fleet.frontend.layout.BigFileViewEntity
import fleet.frontend.navigation.RenderOptions
import noria.NoriaContext
import noria.composable

internal class BigFileEditorRenderer(private val view: BigFileViewEntity)
  : Function2<NoriaContext, RenderOptions, Unit> {
  override fun invoke(renderer: NoriaContext, options: RenderOptions) {
    with(renderer) {
      composable { fileTooBigEditorLayoutEntityView(renderer, view) }
    }
  }
}
