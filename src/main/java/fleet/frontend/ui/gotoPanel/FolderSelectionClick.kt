/*
 * Click handler for the folder button: each click starts a saga on the plugin scope, running
 * FindInPathFiltersClosure1x1x1x1x1 with the path model, window and confirm callback.
 */
package fleet.frontend.ui.gotoPanel

import fleet.api.FileAddress
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.ui.components.TextInputModel
import noria.ui.events.HandlerScope

internal class FolderSelectionClick(
    private val pluginScope: PluginScope,
    private val path: TextInputModel,
    private val window: WindowEntity,
    private val confirmFileDialog: suspend (FileAddress) -> kotlin.Unit
) : Function1<HandlerScope, kotlin.Unit> {
    override operator fun invoke(handlerScope: HandlerScope): kotlin.Unit {
        pluginScope.saga(saga = FindInPathFiltersClosure1x1x1x1x1(path, window, confirmFileDialog))
    }
}
