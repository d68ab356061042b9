/*
 * Puts this dialog into the focus data under dialogEntity, so handlers working from that focus can
 * find it.
 */
package fleet.frontend.ui.layout

import fleet.compose.foundation.FocusDataContext
import fleet.frontend.layout.DialogEntity

internal class DialogViewDialogEntityViewFocusDataModifierClosure1x1x1(private val dialog: DialogEntity<*>) : (FocusDataContext) -> Unit {
  override fun invoke(focusData: FocusDataContext) {
    focusData.put(DialogDataKeys.dialogEntity, dialog)
  }
}
