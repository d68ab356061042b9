/*
 * Implements the "go to line" entry of the goto panel. The companion factory builds a provider
 * from the current action context, capturing the last editor, the first selected file's address,
 * the window and the plugin scope. The goto panel's prompt comes from descriptionText, which
 * adapts to whichever of these targets is present. When the query is confirmed, confirm resolves a
 * navigation location and launches the navigation in a saga.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.Composable

import fleet.api.FileAddress
import fleet.api.name
import fleet.common.document.EditorEntity
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.lastEditorEntity
import fleet.frontend.editor.layout
import fleet.frontend.editor.ownerViewEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.NavigationCaretPosition
import fleet.frontend.navigation.FileViewLocation
import fleet.frontend.navigation.displayName
import fleet.frontend.navigation.fileViewId
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.navigationLocation
import fleet.frontend.layout.ShowOpts
import fleet.kernel.saga
import fleet.kernel.plugins.PluginScope

import noria.NoriaContext
import noria.ReadScope
import noria.model.ActionContext
import noria.model.FleetActionIds
import noria.model.Trigger

class GotoLineProvider(
  val editor: EditorEntity?,
  val fileAddress: FileAddress?,
  val windowEntity: WindowEntity,
  val pluginScope: PluginScope,
) : GotoProviderWithTextDescription() {
  companion object: GotoProviderFactory<String> {
    val ID: GotoProviderFactory.ID = GotoProviderFactory.ID("go-to-line")
    override val plaqueText: String get() = "Jump to"
    override val trigger: Trigger get() = FleetActionIds.ShowGotoLinePanel.id
    override val useSelectionForInitialQuery: Boolean get() = false
    override val name: String get() = "Line"
    override val ReadScope.placeholderText: String get() = "line : col"

    @Composable
    override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<String> = GotoLineProvider(
      editor = actionContext.lastEditorEntity,
      fileAddress = actionContext[FleetDataKeys.files]?.firstOrNull()?.fileAddress,
      windowEntity = actionContext[FleetDataKeys.window]!!,
      pluginScope = LocalPluginScope.current,
    )
  }

  /**
   * Branch order matters: an editor wins over a file address, and the last branch covers neither.
   * For example, an editor in a pane named Main with 120 lines gives "Go to line:column in `Main`
   * from 1 to 120".
   */
  override fun descriptionText(): String = when {
    editor != null -> {
      val document = editor.document
      val paneName = editor.layout?.ownerViewEntity()?.displayName()
      when {
        paneName != null -> "Go to line:column in `$paneName` from 1 to ${document.text.lineCount}"
        else -> "Go to line:column from 1 to ${document.text.lineCount}"
      }
    }
    fileAddress != null -> "Go to line:column in `${fileAddress.name}`"
    else -> "Open a file to go to a line"
  }

  override fun confirm(
    actionContext: ActionContext,
    query: String,
  ): Result<String> = when (val match = LINE.matchEntire(query)) {
    // matchEntire needs the whole query to fit LINE, so a query with a matching prefix and
    // trailing text still fails here.
    null -> Result.failure(Throwable("$query doesn't match line:column pattern"))
    else -> {
      val (line, column) = match.lineColumn()
      // The editor's document is preferred, and the file address is used only when there is no
      // editor or document; null means neither exists.
      when (val location = editor?.document?.navigationLocation() ?: fileAddress?.navigationLocation()) {
        null -> Result.failure(Throwable("Can't perform 'go to line' — no active file or editor"))
        else -> {
          // The saga only launches the navigation, so success is reported before the caret has
          // actually moved.
          pluginScope.saga {
            fileViewId.navigate(
              FileViewLocation(
                fileNavigationLocation = location,
                fileCaretPositions = listOf(NavigationCaretPosition.LineColumn(line, column))),
              ShowOpts(window = windowEntity),
            )
          }
          Result.success("ok")
        }
      }
    }
  }
}
