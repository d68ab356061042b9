/*
 * Action ids of the miscellaneous actions: focus traversal between controls, exit, and the emoji
 * and symbols viewer.
 */
package fleet.frontend.ui

import noria.model.ActionId

enum class MiscActionId(val id: ActionId) {
  FocusNextControl(ActionId("misc.focusNextControl")),
  FocusPrevControl(ActionId("misc.focusPrevControl")),
  Exit(ActionId("misc.exit")),
  ShowEmojiAndSymbols(ActionId("misc.showEmojiAndSymbols")),
}
