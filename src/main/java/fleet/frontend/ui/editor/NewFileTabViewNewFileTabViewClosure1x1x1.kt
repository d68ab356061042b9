/*
 * Shows the name field in a row above the editor body, with an error state of its own.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.RowScope

import fleet.frontend.editor.NewFileTabEntity
import fleet.frontend.editor.NewFileViewLocation
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.util.ValidationError

import noria.NoriaContext
import noria.composable
import noria.state

/** The name field above the editor, where tabs are hidden. */
internal class NewFileTabViewNewFileTabViewClosure1x1x1(
  private val tab: NewFileTabEntity,
  private val viewEntity: ViewEntity<NewFileViewLocation>,
) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    val context = row as NoriaContext
    // The error state starts empty and lives in this row, apart from the header's.
    val errorState = context.state<ValidationError?> { null }
    // Always active here, so any error shows.
    context.composable { context.fileNameTextInput(tab, viewEntity, errorState, active = true) }
  }
}
