/*
 * Ids of the dialog confirm and close actions, one per entry.
 */
package fleet.frontend.ui.layout

import noria.model.ActionId

enum class DialogActionIds(val id: ActionId) {
  Confirm(ActionId("dialog.confirm")),
  Close(ActionId("dialog.close")),
}
