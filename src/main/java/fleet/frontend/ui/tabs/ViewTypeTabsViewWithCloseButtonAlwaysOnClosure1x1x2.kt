/*
 * Puts the close button at the end of a row that fills the box, vertically centred. The button is
 * wired to the view's closing policy and styled by the header style. The right pad is applied only
 * when the box is wider than the button itself.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import fleet.frontend.navigation.ViewClosingPolicy

/** The close button at the end of the tab. */
internal class ViewTypeTabsViewWithCloseButtonAlwaysOnClosure1x1x2(
  private val density: Density,
  private val closeButtonWidth: Dp,
  private val rightPad: Dp,
  private val style: ViewHeaderStyle,
  private val closingPolicy: ViewClosingPolicy,
) : (BoxWithConstraintsScope) -> Unit {
  override fun invoke(box: BoxWithConstraintsScope) {
    // If the box is no wider than the button, for example both 16 dp, the pad is dropped so that
    // it cannot push the button out of a box that is just its size.
    val wide = with(density) { box.constraints.maxWidth.toDp() } > closeButtonWidth
    // Arrangement.End together with the full size is what pins the button to the right edge,
    // however wide the box is.
    box.Row(
      Modifier.fillMaxSize().padding(end = if (wide) rightPad else Dp(0f)),
      horizontalArrangement = Arrangement.End,
      verticalAlignment = Alignment.CenterVertically,
    ) { row -> row.closeButtonWithTooltip(closingPolicy, style) }
  }
}
