// Stand-in for noria.ui.core's focus node of a context: where the focus goes to reach this place (the focus target's own),
// and whether the focus target around holds the focus.
package noria.ui.core

import androidx.compose.ui.focus.FocusRequester
import noria.Cell
import noria.NoriaContext
import noria.ui.components.FocusTargetScope

/** The focus node of the focus target this context draws in (a new one outside focus targets). */
val NoriaContext.focusNode: FocusNode
  get() = FocusNode((this as? FocusTargetScope)?.focusRequester ?: FocusRequester())

/** Whether the focus target around this place holds the focus. */
fun focusState(context: NoriaContext): Cell<Boolean> = context.getCurrent(noria.ui.components.LocalFocusTargetFocused)
