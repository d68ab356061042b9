/*
 * Renders the goto panel's hint label with the fixed text "No actions found".
 */
package fleet.frontend.ui.gotoPanel

import noria.NoriaContext
import noria.composable

internal object GotoActionActionsListClosure2 : (NoriaContext) -> Unit {
    override fun invoke(noriaContext: NoriaContext) {
        noriaContext.composable { noriaContext.gotoPanelHintLabel("No actions found") }
    }
}
