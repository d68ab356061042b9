/*
 * Offers the places the current editor's file can be revealed in as a simple go-to list. The
 * factory reads the file from the action context when the panel opens. The provider lists the
 * targets only while it has a file, and confirming a target calls that target's reveal function
 * with the file.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.Composable
import fleet.api.FileAddress
import fleet.common.document.locationFileAddress
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.navigation.ViewTypeId
import fleet.frontend.ui.editor.scheduleRevealInFiles
import fleet.kernel.plugins.PluginScope
import fleet.navigation.frontend.api.workspaceTreeViewTypeId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.ReadScope
import noria.model.ActionContext
import noria.model.Trigger
import java.awt.Desktop
import java.io.File

/** Reveal In…: shows the file of the current editor in the Files view or in the system's file manager. */
class RevealInGotoProvider(
  private val pluginScope: PluginScope,
  private val file: FileAddress?,
) : GotoProviderWithSimpleList<RevealInGotoProvider.Target>() {

  /** A place to reveal a file in. */
  class Target(val name: String, val reveal: (ActionContext, FileAddress) -> Unit)

  /**
   * A target is built only where its place exists. Files needs the workspace tree view type to be
   * contributed, and File Manager needs the desktop to support opening. listOfNotNull drops any
   * target whose takeIf gave null, so the list can be empty, and emptyText then explains why.
   */
  private val targets: List<Target> = listOfNotNull(
    Target("Files") { actionContext, file ->
      scheduleRevealInFiles(actionContext[FleetDataKeys.window], pluginScope, file)
    }.takeIf { workspaceTreeViewTypeId in pluginScope.contributionScope.get<ViewTypeId>(ViewTypeId::class) },
    Target("File Manager") { _, file ->
      pluginScope.launch(Dispatchers.IO) {
        // Runs on the IO dispatcher, and runCatching swallows any failure. The file's parent
        // folder is opened, so /a/b/c.txt opens /a/b.
        runCatching { Desktop.getDesktop().open(File(file.path.path).parentFile) }
      }
    }.takeIf { runCatching { Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN) }.getOrDefault(false) },
  )

  override fun itemName(item: Target): String = item.name

  /**
   * The query text and options are ignored, so every query gets the same targets.
   */
  override suspend fun items(queryText: String, options: Map<GotoProviderSearchOption, Boolean>): List<Target> =
    if (file == null) emptyList() else targets

  override fun onConfirm(actionContext: ActionContext, item: Target): Boolean {
    // Without a file, nothing is revealed and false is returned instead.
    item.reveal(actionContext, file ?: return false)
    return true
  }

  override fun emptyText(): String = if (file == null) "No file to reveal: the current tab shows no file" else "Nothing to reveal the file in"

  companion object : GotoProviderFactory<GotoListResult<Target>> {
    val ID: GotoProviderFactory.ID = GotoProviderFactory.ID("reveal-in")

    override val name: String get() = "Reveal In…"
    override val plaqueText: String get() = "Reveal In"
    override val trigger: Trigger get() = GotoPanelActionIds.ShowRevealInPanel
    override val useSelectionForInitialQuery: Boolean get() = false
    override val ReadScope.placeholderText: String get() = "Reveal the file in"

    @Composable
    override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<GotoListResult<Target>> {
      val pluginScope = LocalPluginScope.current
      // A failure while reading the editor's document address leaves the file null, so the
      // provider shows its no-file text.
      val file = runCatching { actionContext[FleetDataKeys.editorEntity]?.document?.locationFileAddress }.getOrNull()
      return RevealInGotoProvider(pluginScope, file)
    }
  }
}
