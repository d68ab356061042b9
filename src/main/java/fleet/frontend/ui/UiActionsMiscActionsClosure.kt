package fleet.frontend.ui

import noria.model.ActionContext
import noria.model.CommonDataKeys
import noria.model.Propagate

/** Focus Next: moves the focus to the next control of the window. */
internal object UiActionsMiscActionsClosure : (ActionContext) -> Propagate {
  override fun invoke(context: ActionContext): Propagate {
    // Without focus targets in the context, the key goes on to other handlers.
    val targets = context[CommonDataKeys.traversableFocusTargets] ?: return Propagate.CONTINUE
    // STOP only when the focus moved; otherwise the key propagates.
    return if (targets.focusNext()) Propagate.STOP else Propagate.CONTINUE
  }
}
