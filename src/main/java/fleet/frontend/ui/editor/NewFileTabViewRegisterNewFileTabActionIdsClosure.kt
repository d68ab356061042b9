package fleet.frontend.ui.editor

import noria.model.ActionId

/** The new-file tab's actions, for usage statistics. */
internal object NewFileTabViewRegisterNewFileTabActionIdsClosure : () -> List<ActionId> {
  /**
   * Lists every entry of NewFileTabActionIds. A new action is covered by adding it to that enum.
   */
  override fun invoke(): List<ActionId> = NewFileTabActionIds.entries.map { it.id }
}
