/*
 * Supplies the trailing part of the overlay header: a close button with a tooltip when
 * isCloseButton is true, and nothing otherwise.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.RowScope
import fleet.frontend.navigation.ViewClosingPolicy

internal class OverlayCloseButtonTrailingContent(
    private val isCloseButton: Boolean,
    private val closingPolicy: ViewClosingPolicy,
    private val style: ViewHeaderStyle,
) : Function1<RowScope, Unit> {
  override fun invoke(row: RowScope) {
    if (isCloseButton) {
      row.closeButtonWithTooltip(closingPolicy, style)
    }
  }
}
