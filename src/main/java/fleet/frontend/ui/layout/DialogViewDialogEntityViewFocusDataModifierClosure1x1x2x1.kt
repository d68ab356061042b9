/*
 * Marks the focus data with allowCloseOnCancel. The key carries no value, and only its presence
 * counts.
 */
package fleet.frontend.ui.layout

import fleet.compose.foundation.FocusDataContext

internal object DialogViewDialogEntityViewFocusDataModifierClosure1x1x2x1 : (FocusDataContext) -> Unit {
  override fun invoke(focusData: FocusDataContext) {
    focusData.put(DialogDataKeys.allowCloseOnCancel, Unit)
  }
}
