package fleet.frontend.ui.editor

import com.jetbrains.rhizomedb.exists

import fleet.frontend.editor.NewFileTabEntity
import fleet.frontend.util.ValidationError
import fleet.kernel.plugins.PluginScope

import noria.StateCell
import noria.model.components.TextInputData

/** The name changed: it is kept, and checked against the names in the directory. */
internal class NewFileTabViewFileNameTextInputTextInputModelClosure1x2(
  private val entity: NewFileTabEntity,
  private val pluginScope: PluginScope,
  private val errorState: StateCell<ValidationError?>,
) : (TextInputData) -> Unit {
  override fun invoke(data: TextInputData) {
    val name = data.content
    // Stored asynchronously, and only while the tab entity exists, since the field may outlive it.
    pluginScope.changeAsync { if (entity.exists()) entity[NewFileTabEntity.fileNameAttr] = name }
    // Checked on the raw text right away rather than after the store, so the error follows each
    // keystroke.
    errorState.update { newFileNameError(name, entity.siblingNames) }
  }
}

/** Why [name] cannot name a new file among [siblingNames]; none when it can (a blank name is no error yet). */
internal fun newFileNameError(name: String, siblingNames: Set<String>): ValidationError? = when {
  // A blank name shows no error while typing. createNewFile rejects it on Enter.
  name.isBlank() -> null
  // An exact, case-sensitive match against the names read into siblingNames.
  name in siblingNames -> ValidationError("A file or folder named \"$name\" already exists")
  '/' in name || '\\' in name -> ValidationError("The name cannot contain / or \\")
  else -> null
}
