/*
 * Two function objects for the goto panel's dialog: one returns the panel unchanged, and the other
 * draws goToPanel for the dialog entity inside a composable block of the given context.
 */
package fleet.frontend.ui.gotoPanel

import fleet.frontend.layout.DialogEntity
import noria.NoriaContext
import noria.composable
import noria.noriaContext

internal object GotoPanelGoToPanelExtClosure : (GotoPanel) -> GotoPanel {
  override fun invoke(gotoPanel: GotoPanel): GotoPanel = gotoPanel
}

internal object GotoPanelGoToPanelExtClosure2 : (NoriaContext, GotoPanel, DialogEntity<GotoPanel>) -> Unit {
  override fun invoke(context: NoriaContext, gotoPanel: GotoPanel, dialog: DialogEntity<GotoPanel>) {
    context.composable { noriaContext().goToPanel(dialog) }
  }
}
