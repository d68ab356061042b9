/*
 * Draws a big-file view's body: when invoked, it composes the too-big layout for its stored view
 * and ignores the render options.
 */
package fleet.frontend.ui.previews

import fleet.frontend.layout.BigFileViewEntity
import fleet.frontend.navigation.RenderOptions
import noria.NoriaContext
import noria.composable

internal class BigFileEditorRenderer(private val view: BigFileViewEntity)
  : Function2<NoriaContext, RenderOptions, Unit> {
  override fun invoke(context: NoriaContext, options: RenderOptions) {
    with(context) {
      composable { fileTooBigEditorLayoutEntityView(context, view) }
    }
  }
}
