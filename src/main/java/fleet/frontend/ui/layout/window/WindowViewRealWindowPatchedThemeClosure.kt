/*
 * Produces the window theme by applying patchEditorFonts to the context's current theme.
 */
package fleet.frontend.ui.layout.window

import fleet.compose.theme.theme

import noria.NoriaContext
import noria.model.Theme

internal object WindowViewRealWindowPatchedThemeClosure : (NoriaContext) -> Theme {
  override fun invoke(context: NoriaContext): Theme {
    return context.theme.patchEditorFonts()
  }
}
