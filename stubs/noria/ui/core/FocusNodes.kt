// Stand-in for noria.ui.core's focus node of a context: where the focus goes to reach this place (the focus target's own).
package noria.ui.core

import androidx.compose.ui.focus.FocusRequester
import noria.NoriaContext
import noria.ui.components.FocusTargetScope

/** The focus node of the focus target this context draws in (a new one outside focus targets). */
val NoriaContext.focusNode: FocusNode
  get() = FocusNode((this as? FocusTargetScope)?.focusRequester ?: FocusRequester())
