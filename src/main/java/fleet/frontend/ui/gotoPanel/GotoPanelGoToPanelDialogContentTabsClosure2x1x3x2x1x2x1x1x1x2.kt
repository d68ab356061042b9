/*
 * A tab callback that does nothing, kept as a single shared object.
 */
package fleet.frontend.ui.gotoPanel

import noria.NoriaContext

internal object GotoPanelGoToPanelDialogContentTabsClosure2x1x3x2x1x2x1x1x1x2 : Function1<NoriaContext, Unit> {
  override fun invoke(tab: NoriaContext): Unit = run {
    
  }
}
