/*
 * Draws the content of a usage-type row inside a box. The row is a decorated text label built from
 * the node's access string, next to a badge drawn from the node's item count. Both use the
 * supplied cell colors and options.
 */
package fleet.frontend.ui.places

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.graphics.Color
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.UiText
import fleet.util.capitalizeLocaleAgnostic
import noria.NoriaContext
import noria.composable
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemOpts

// Renders the usage type label followed by a badge with the number of items
internal class UsageTypeToTreeItemClosure1x1(
    private val path: TreePath,
    private val opts: TreeItemOpts,
    private val itemCellColors: (NoriaContext, ItemOpts) -> ItemCellColors,
    private val usageType: UsageType,
    private val backgroundColor: Color,
) : kotlin.Function1<BoxScope, Unit> {


    /**
     * Casting the box to NoriaContext opens the composable scope, so the BoxScope passed in must
     * also be a NoriaContext or the cast throws.
     */
    override fun invoke(box: BoxScope) = (box as NoriaContext).composable {
        // The access string is capitalized without locale rules and followed by " access", so
        // "read" becomes "Read access".
        box.PlacesTreeItemDecoration(path, opts, UsageTypeToTreeItemClosure1x1x1(itemCellColors)) { _, _, colors ->
            UiText(usageType.access.capitalizeLocaleAgnostic() + " access", colors.text)
        }
        // The badge text is itemsCount, the children's summed count.
        box.BadgeBox(usageType.itemsCount.toString(), itemCellColors, backgroundColor, opts)
    }

}
