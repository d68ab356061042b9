package fleet.frontend.ui.editor

import fleet.frontend.editor.NewFileViewLocation
import fleet.frontend.navigation.ViewBuilder
import fleet.frontend.navigation.ViewTypeBuilder
import fleet.kernel.plugins.PluginScope

import noria.composable

/**
 * Opens a new-file tab: the entity with its empty document and editor, the header with the file-name field, and the
 * editor as the body.
 */
internal class NewFileTabViewNewFileTabExtClosure1x1(
  private val pluginScope: PluginScope,
  private val builder: ViewTypeBuilder<NewFileViewLocation>,
) : (ViewBuilder<NewFileViewLocation>) -> Unit {
  override fun invoke(view: ViewBuilder<NewFileViewLocation>) = with(view) {
    // Each call makes a new entity with its own document, for the directory and the sibling names
    // taken from the location.
    val tab = createNewFileTabEntity(pluginScope, location.directory, location.siblingNames)
    val viewEntity = view.viewEntity
    // Falls back to the text-file icon when the view type sets none.
    val icon = builder.icon ?: fleet.frontend.icons.IconKeys.FileTypes.text
    userEntity = tab
    // The tooltip is the directory path, since the file has no name yet.
    tooltipText = location.directory.path.path
    header {
      render { context, state, _, closingPolicy ->
        context.composable { context.newFileTabHeaderView(tab, viewEntity, icon, location.directory.path.path, closingPolicy, state) }
      }
    }
    // The body gets the same tab and view entity as the header.
    render { context, _ -> context.composable { context.newFileTabView(tab, viewEntity) } }
  }
}
