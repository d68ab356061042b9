/*
 * Enter in the name field runs createNewFile, which also runs on focus loss when a name is typed.
 * It reads the tab's state in one change, checks the name, writes the file to disk, then turns the
 * tab into the file's editor and reveals the file.
 */
package fleet.frontend.ui.editor

import fleet.frontend.editor.NewFileTabEntity
import fleet.frontend.editor.NewFileViewLocation
import fleet.frontend.layout.window
import fleet.frontend.layout.tab
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.util.ValidationError
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope

import kotlinx.coroutines.launch

import noria.StateCell

import java.nio.file.Files
import java.nio.file.Path

/**
 * Enter: with a valid name, the file is made in the directory with the text typed so far, the tab becomes its
 * editor and the file is revealed in the Files view; with an invalid one, the error shows.
 */
internal class NewFileTabViewFileNameTextInputTextInputModelClosure1x4(
  private val pluginScope: PluginScope,
  private val entity: NewFileTabEntity,
  private val viewEntity: ViewEntity<NewFileViewLocation>,
  private val errorState: StateCell<ValidationError?>,
) : () -> Unit {
  override fun invoke() {
    pluginScope.launch { createNewFile(pluginScope, entity, viewEntity, errorState) }
  }
}

internal suspend fun createNewFile(
  pluginScope: PluginScope,
  entity: NewFileTabEntity,
  viewEntity: ViewEntity<NewFileViewLocation>,
  errorState: StateCell<ValidationError?>,
) {
  // A single change reads every field, so the name, text and window all come from one state of the
  // tab.
  val (name, siblings, fileAddress, text, window) = change {
    val window = viewEntity.tab()?.window()
    NewFile(entity.fileName, entity.siblingNames, entity.fileAddress, entity.document.text.toString(), window)
  }
  // A blank name is an error only here; while typing, newFileNameError lets it pass.
  val error = if (name.isBlank()) ValidationError("Type the name of the file") else newFileNameError(name, siblings)
  if (error != null) {
    errorState.update { error }
    return
  }
  val path = Path.of(fileAddress.path.path)
  try {
    // Missing parent folders are made first; a path with no parent skips this.
    path.parent?.let { Files.createDirectories(it) }
    Files.writeString(path, text)
  }
  catch (e: java.io.IOException) {
    // An I/O failure shows its message in the field and leaves the tab as it is.
    errorState.update { ValidationError("Cannot create the file: ${e.message}") }
    return
  }
  replaceTabWithRealEditor(viewEntity, fileAddress)
  scheduleRevealInFiles(window, pluginScope, fileAddress)
}

private data class NewFile(
  val name: String,
  val siblings: Set<String>,
  val fileAddress: fleet.api.FileAddress,
  val text: String,
  val window: fleet.frontend.layout.WindowEntity?,
)
