package fleet.frontend.ui.editor

import com.jetbrains.rhizomedb.exists

import fleet.frontend.editor.NewFileTabEntity
import fleet.frontend.editor.NewFileViewLocation
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.util.ValidationError
import fleet.kernel.plugins.PluginScope

import kotlinx.coroutines.launch

import noria.StateCell

/**
 * The name field lost the focus: a name typed makes the file, as Enter does; with none typed the tab stays, and so it
 * does when the field went with the tab's view (Escape made it a scratch, Enter its file's editor).
 */
internal class NewFileTabViewFileNameTextInputClosure1x1(
  private val entity: NewFileTabEntity,
  private val pluginScope: PluginScope,
  private val viewEntity: ViewEntity<NewFileViewLocation>,
  private val errorState: StateCell<ValidationError?>,
) : () -> Unit {
  override fun invoke() {
    pluginScope.launch {
      // Read in one change. When Escape or Enter has already replaced the view, nothing is created
      // a second time.
      val typed = fleet.kernel.change { viewEntity.exists() && entity.fileName.isNotBlank() }
      // createNewFile checks the name again and shows any error. On an error the tab stays as it
      // is.
      if (typed) createNewFile(pluginScope, entity, viewEntity, errorState)
    }
  }
}
