/*
 * Draws the icon's tooltip text when there is any.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.RowScope
import fleet.compose.theme.components.UiText
import noria.NoriaContext
import noria.composable

/** The text of the icon's tooltip. */
internal class ViewTypeTabsViewWithCloseButtonOnHoverClosure1x1x1x1x1x2x1(private val tooltipText: String?) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    // A null tooltip returns at once and draws nothing, so no empty text node is added.
    val text = tooltipText ?: return
    (row as NoriaContext).composable { UiText(text) }
  }
}
