/*
 * Whenever it is called with a new size, scrolls the tab row so the active tab's target is in view
 * with padding.
 */
package fleet.frontend.ui.tabs

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

import fleet.compose.theme.components.ScrollTarget

import noria.NoriaContext
import noria.model.components.ScrollKind
import noria.ui.core.scrollTo

internal class ScrollActiveTabLambda(
  val activeTabScrollTarget: MutableState<ScrollTarget?>,
  val tabRowContext: NoriaContext,
  val scrollPad: Dp
) : Function1<IntSize, Unit> {
  override fun invoke(it: IntSize) {
    val target = activeTabScrollTarget.value
    // With no target there is nothing to scroll to, so the call does nothing.
    if (target != null) {
      // Pads both sides by the same scrollPad, using the row context's current density.
      tabRowContext.scrollTo(target, tabRowContext.getCurrent(LocalDensity), scrollKind = ScrollKind.Padded(scrollPad, scrollPad))
    }
  }
}
