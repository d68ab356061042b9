/*
 * Runs a stored tab header builder as box content, passing it the box's own context along with the
 * stored style and state inside a composable block.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import fleet.frontend.layout.ViewHeaderState
import noria.NoriaContext
import noria.composable

internal class DynamicCloseButtonBoxContent(
    private val builder: @Composable NoriaContext.(style: ViewHeaderStyle, state: ViewHeaderState) -> Unit,
    private val style: ViewHeaderStyle,
    private val state: ViewHeaderState,
) : Function1<BoxScope, Unit> {
  /**
   * The box scope must also be a NoriaContext, or the cast throws ClassCastException.
   */
  override fun invoke(box: BoxScope) {
    (box as NoriaContext).let { c -> c.composable { builder(c, style, state) } }
  }
}
