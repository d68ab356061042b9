package fleet.frontend.ui.gotoPanel

import noria.NoriaContext

/** Default header of the list with preview: none. */
internal object ListWithPreviewInnerListWithPreviewClosure3 : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {}
}
