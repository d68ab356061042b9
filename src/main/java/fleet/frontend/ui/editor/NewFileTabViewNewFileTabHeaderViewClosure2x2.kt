package fleet.frontend.ui.editor

import fleet.frontend.editor.NewFileTabEntity
import fleet.frontend.editor.NewFileViewLocation
import fleet.frontend.layout.ViewHeaderState
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.ui.tabs.ViewHeaderStyle
import fleet.frontend.util.ValidationError

import noria.NoriaContext
import noria.StateCell
import noria.composable

/** The header's label: the field where the new file's name is typed, its error shown while the tab is active. */
internal class NewFileTabViewNewFileTabHeaderViewClosure2x2(
  private val tab: NewFileTabEntity,
  private val viewEntity: ViewEntity<NewFileViewLocation>,
  private val errorState: StateCell<ValidationError?>,
  @Suppress("unused") private val state: ViewHeaderState,
) : (NoriaContext, ViewHeaderStyle, ViewHeaderState) -> Unit {
  /**
   * Uses the header state passed in at each call, not the one captured at construction, so being
   * active follows the tab as it changes.
   */
  override fun invoke(context: NoriaContext, style: ViewHeaderStyle, headerState: ViewHeaderState) {
    context.composable { context.fileNameTextInput(tab, viewEntity, errorState, headerState.active) }
  }
}
