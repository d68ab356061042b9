/*
 * Shows the folder icon as a ghost button in the find-in-path filters. A click runs
 * FolderSelectionClick with the captured plugin scope, path model, window and confirm callback.
 */
package fleet.frontend.ui.gotoPanel

import fleet.api.FileAddress
import fleet.compose.theme.components.GhostButton
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.WindowEntity
import fleet.frontend.ui.places.searchView.hasAttachedWorkspaceRoots
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.ui.components.TextInputModel

internal class FolderButtonContent(
    private val pluginScope: PluginScope,
    private val path: TextInputModel,
    private val window: WindowEntity,
    private val confirmFileDialog: suspend (FileAddress) -> kotlin.Unit
) : Function1<NoriaContext, kotlin.Unit> {
    override operator fun invoke(context: NoriaContext): kotlin.Unit {
        // The enabled flag is recomputed from hasAttachedWorkspaceRoots() each time this runs.
        context.GhostButton(IconKeys.folder, enabled = hasAttachedWorkspaceRoots(), onClick = FolderSelectionClick(
            pluginScope = pluginScope,
            path = path,
            window = window,
            confirmFileDialog = confirmFileDialog
        ))
    }
}
