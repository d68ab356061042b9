/*
 * Draws one row of a places tree for a file entry, packaged as a function object that takes a
 * BoxScope so it can be passed wherever box content is expected. Inside one composable block it
 * lays out a decoration row with the file's icon, its match-highlighted title and a tooltip
 * anchored on nested content, then a badge with the file's item count.
 */
package fleet.frontend.ui.places

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.api.parent
import fleet.common.places.getFileAddress
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.frontend.fsd.fileIcon
import fleet.frontend.ui.PathPresentationOptions
import fleet.frontend.ui.withPathTooltip
import fleet.util.isNotEmpty

import androidx.compose.ui.graphics.Color
import noria.NoriaContext
import noria.composable
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItemOpts

/**
 * Holds everything the row needs. The same itemCellColors function and opts feed both the
 * decoration and the badge, so both derive their colors the same way.
 */
internal class FileToTreeItemClosure1x2(
    private val path: TreePath,
    private val opts: TreeItemOpts,
    private val itemCellColors: (NoriaContext, ItemOpts) -> ItemCellColors,
    private val file: File,
    private val backgroundColor: Color
) : (BoxScope) -> Unit {
    /**
     * The cast requires the BoxScope passed in to also be a NoriaContext; any other scope throws
     * ClassCastException here.
     */
    override fun invoke(boxScope: BoxScope) = with(boxScope) { with(boxScope as NoriaContext) { composable {
        // A file with no children gets no expand control. The tooltip targets the parent of the
        // file's address, or null when the place has no file address.
        PlacesTreeItemDecoration(
            path = path,
            opts = opts,
            itemCellColors = itemCellColors,
            isExpandable = file.children.isNotEmpty(),
            rowScopeContent = { _, _, colors ->
                Icon(fileIcon(file.place), palette = colors.palette)
                UiText(
                    buildStringWithMatcher(
                        string = file.title,
                        matcher = opts.matcher,
                        textStyle = TextStyleKeys.defaultSemiBold,
                        baseColor = colors.text
                    ),
                    style = TextStyleKeys.defaultSemiBold,
                    paragraphStyle = NoriaParagraphStyle.oneLine,
                    modifier = Modifier.padding(horizontal = 4.dp))
                // Tooltip shows the path of the parent directory
                withPathTooltip(
                    file.place.getFileAddress()?.parent(),
                    tooltipText = file.fileAddressPresentation,
                    presentationOptions = PathPresentationOptions.WorkspaceRootRelative,
                    content = { FileToTreeItemClosure1x2x1x1(file, colors)(this) }
                )
            }
        )
        // Badge with the number of items in this file
        BadgeBox(file.itemsCount.toString(), itemCellColors, backgroundColor, opts)
    }}}
}
