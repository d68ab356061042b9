/*
 * Draws the tab's label by running the header builder with the stored style and state.
 */
package fleet.frontend.ui.tabs

import androidx.compose.runtime.Composable
import fleet.frontend.layout.ViewHeaderState
import noria.NoriaContext
import noria.composable

/** The tab's label. */
internal class ViewTypeTabsViewWithCloseButtonOnHoverClosure1x1x1x1x2(
  private val builder: @Composable NoriaContext.(ViewHeaderStyle, ViewHeaderState) -> Unit,
  private val style: ViewHeaderStyle,
  private val state: ViewHeaderState,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    // The context is passed as the builder's receiver, so the label is placed wherever this
    // context is composing.
    context.composable { builder(context, style, state) }
  }
}
