/*
 * Renders the find-in-path folder button inside a tooltip reading "Select Folder". The window and
 * plugin scope are read from the context's current values at this point, then handed with the path
 * model and confirm callback to FolderButtonContent, which passes them on to its click handler.
 */
package fleet.frontend.ui.gotoPanel

import fleet.api.FileAddress
import fleet.compose.theme.components.withTooltip
import fleet.frontend.LocalPluginScope
import fleet.frontend.layout.WindowEntity
import fleet.frontend.ui.layout.window.LocalWindowEntity
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.ui.components.TextInputModel

internal class FindInPathFiltersClosure1x1(
    private val path: TextInputModel,
    private val confirmFileDialog: suspend (FileAddress) -> kotlin.Unit
) : Function1<NoriaContext, kotlin.Unit> {
    override operator fun invoke(context: NoriaContext): kotlin.Unit {
        val window: WindowEntity = context.getCurrent(LocalWindowEntity)
        val pluginScope: PluginScope = context.getCurrent(LocalPluginScope)
        context.withTooltip(
            "Select Folder",
            content = FolderButtonContent(
                pluginScope = pluginScope,
                path = path,
                window = window,
                confirmFileDialog = confirmFileDialog
            )
        )
    }
}
