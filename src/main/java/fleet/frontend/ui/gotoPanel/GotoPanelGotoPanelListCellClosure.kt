/*
 * Supplies the cell colors for goto panel list rows by calling popupItemCellColors with the row's
 * list item options inside the given Noria context.
 */
package fleet.frontend.ui.gotoPanel

import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.popupItemCellColors
import noria.NoriaContext
import noria.ui.components.list.ListItemOpts

internal object GotoPanelGotoPanelListCellClosure : (NoriaContext, ListItemOpts) -> ItemCellColors {
    override fun invoke(context: NoriaContext, opts: ListItemOpts): ItemCellColors {
        return with(context) { popupItemCellColors(opts) }
    }
}
