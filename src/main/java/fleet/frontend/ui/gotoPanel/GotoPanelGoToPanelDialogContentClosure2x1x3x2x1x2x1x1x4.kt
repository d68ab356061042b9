/*
 * Focus-change callback that stores each new FocusState into resultFocusState, ignoring the
 * closure context, so readers of that state see the latest focus.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import noria.ClosureContext

internal class GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x1x4(private val resultFocusState: MutableState<FocusState>) : (ClosureContext, FocusState) -> Unit {
  override fun invoke(closureContext: ClosureContext, focusState: FocusState) {
    resultFocusState.value = focusState
  }
}
