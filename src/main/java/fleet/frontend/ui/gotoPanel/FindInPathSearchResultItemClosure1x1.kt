/*
 * Draws one find-in-path result as a row whose children are 4dp apart and centred vertically. The
 * children, a highlighted line preview and its file:line label, come from SearchResultRowContent
 * using the item, colours and short-name map.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import fleet.api.FileDescriptor
import fleet.compose.theme.components.ItemCellColors
import fleet.frontend.places.FindInPathItem
import noria.NoriaContext

internal class FindInPathSearchResultItemClosure1x1(
    private val item: FindInPathItem,
    private val colors: ItemCellColors,
    private val shortNames: Map<FileDescriptor, String>
) : Function1<NoriaContext, kotlin.Unit> {
    override operator fun invoke(context: NoriaContext): kotlin.Unit {
        context.Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically, content = SearchResultRowContent(item, colors, shortNames))
    }
}
