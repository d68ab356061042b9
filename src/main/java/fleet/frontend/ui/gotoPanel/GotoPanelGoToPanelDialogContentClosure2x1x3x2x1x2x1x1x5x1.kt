/*
 * Getter that returns whatever FocusState resultFocusState holds at call time, not at
 * construction.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x1x5x1(private val resultFocusState: MutableState<FocusState>) : () -> FocusState {
  override fun invoke(): FocusState =
    resultFocusState.value
}
