/*
 * Draws the tab's close button, centred vertically in its own row, in the place of the icon.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Alignment
import fleet.frontend.navigation.ViewClosingPolicy
import noria.NoriaContext

/** The close button shown in place of the icon. */
internal class ViewTypeTabsViewWithCloseButtonOnHoverClosure1x1x1x1x1x1(
  private val style: ViewHeaderStyle,
  private val closingPolicy: ViewClosingPolicy,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    // The row is built on the given context, and closeButtonWithTooltip receives the policy and
    // style held by this object.
    Row(context, verticalAlignment = Alignment.CenterVertically) { row -> row.closeButtonWithTooltip(closingPolicy, style) }
  }
}
