/*
 * Draws the tab's icon from a state holding the current renderer.
 */
package fleet.frontend.ui.tabs

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import noria.NoriaContext
import noria.composable

/** The tab's icon. */
internal class ViewTypeTabsViewWithCloseButtonOnHoverClosure1x1x1x1x1x3(
  private val renderer: State<(@Composable NoriaContext.() -> Unit)?>,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    // The state is read on each call, so the renderer current at that moment is used; when it is
    // null, nothing is drawn.
    val icon = renderer.value ?: return
    context.composable { icon(context) }
  }
}
