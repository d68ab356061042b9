package fleet.frontend.ui.gotoPanel

import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.popupItemCellColors
import noria.NoriaContext
import noria.ui.components.list.ListItemOpts

internal object GotoPanelGotoPanelListCellClosure : (NoriaContext, ListItemOpts) -> ItemCellColors {
    override fun invoke(c: NoriaContext, its: ListItemOpts): ItemCellColors {
        val colors = with(c) { popupItemCellColors(its as ItemOpts) }
        return colors
    }
}
