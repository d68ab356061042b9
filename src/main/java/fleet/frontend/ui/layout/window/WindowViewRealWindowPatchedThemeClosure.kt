package fleet.frontend.ui.layout.window

import fleet.compose.theme.theme

import noria.NoriaContext
import noria.ReadScope
import noria.model.Theme

internal object WindowViewRealWindowPatchedThemeClosure : (NoriaContext) -> Theme {
  override fun invoke(memo: NoriaContext): Theme {
    return (memo as ReadScope).theme.patchEditorFonts()
  }
}
