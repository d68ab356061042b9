package fleet.frontend.ui.gotoPanel

import noria.NoriaContext

internal object GotoActionActionsListClosure2 : (NoriaContext) -> Unit {
    override fun invoke(noriaContext: NoriaContext) {
        gotoPanelHintLabel(noriaContext, "No actions found")
    }
}
