/*
 * Lists the action id of each DialogActionIds entry, in declaration order.
 */
package fleet.frontend.ui.layout

import noria.model.ActionId

internal object DialogViewRegisterDialogActionIdsClosure : () -> List<ActionId> {
  override fun invoke(): List<ActionId> = DialogActionIds.entries.map { it.id }
}
