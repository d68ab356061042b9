/*
 * Lays out one tab header as a row of three pieces in the order they are emitted: an animated icon
 * slot, a box holding the builder's header content, and a close button when it is visible.
 */
package fleet.frontend.ui.tabs

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.layout.outset
import fleet.frontend.layout.ViewHeaderState
import fleet.frontend.navigation.ViewClosingPolicy
import noria.NoriaContext

internal class DynamicCloseButtonRowContent(
    private val iconRenderer: (@Composable NoriaContext.() -> Unit)?,
    private val builder: @Composable NoriaContext.(style: ViewHeaderStyle, state: ViewHeaderState) -> Unit,
    private val style: ViewHeaderStyle,
    private val state: ViewHeaderState,
    private val isCloseButtonVisible: Boolean,
    private val closingPolicy: ViewClosingPolicy,
) : Function1<RowScope, Unit> {
  override fun invoke(rowScope: RowScope) {
    // The cast throws ClassCastException unless the scope supplied by the enclosing Row is a
    // NoriaRowScope.
    val row = rowScope as noria.NoriaRowScope
    row.AnimatedContent(Wrapper(iconRenderer), transitionSpec = ViewTypeTabsViewWithDynamicCloseButtonClosure2x1x1x1, content = ViewTypeTabsViewWithDynamicCloseButtonClosure2x1x1x2)
    // Header content is capped at 200 dp wide and aligned to the start, and
    // propagateMinConstraints passes the box's minimum size down to it.
    row.Box(modifier = Modifier.tabRequiredWidth().widthIn(
        max = 200.dp),
        alignment = Alignment.CenterStart,
        propagateMinConstraints = true,
        content = DynamicCloseButtonBoxContent(
        builder = builder,
        style = style,
        state = state)
    )
    // When the flag is false nothing is emitted, so the row ends at the header box.
    if (isCloseButtonVisible) {
      row.DynamicCloseButton(
          closingPolicy = closingPolicy,
          state = state,
      modifier = Modifier.outset(end = 4.dp))
    }
  }
}
