/*
 * Pointer handler that ignores the pointer change and, on every call, performs the NewScratchFile
 * trigger through the handler scope's action context.
 */
package fleet.frontend.ui.tabs

import androidx.compose.ui.input.pointer.PointerInputChange
import noria.model.CommonTrigger
import noria.model.performAction
import noria.ui.events.HandlerScope

internal object NewScratchFileClickHandler : (HandlerScope, PointerInputChange) -> Unit {
  override fun invoke(handlerScope: HandlerScope, it: PointerInputChange) {
    handlerScope.actionContext.performAction(CommonTrigger.NewScratchFile)
  }
}
