/*
 * Fills a constrained box with two layers. The first is a full-size, vertically centered header
 * row. The second is a row aligned to the box's center end that holds the optional close button.
 * Because the trailing row is emitted after the header row, it is drawn over the right end of the
 * header, which rightPad keeps clear.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import fleet.frontend.layout.ViewHeaderState
import fleet.frontend.navigation.ViewClosingPolicy
import noria.NoriaContext

internal class ViewTypeTabsViewWithOverlayCloseButtonClosure1x1(
    private val iconRenderer: (@Composable NoriaContext.() -> Unit)?,
    private val rightPad: Dp,
    private val builder: @Composable NoriaContext.(style: ViewHeaderStyle, state: ViewHeaderState) -> Unit,
    private val style: ViewHeaderStyle,
    private val state: ViewHeaderState,
    private val isCloseButton: Boolean,
    private val closingPolicy: ViewClosingPolicy,
) : Function1<BoxWithConstraintsScope, Unit> {
  override fun invoke(box: BoxWithConstraintsScope) {
    // fillMaxSize makes the header row take the whole box, so its content is centered vertically
    // against the box's full height.
    box.Row(modifier = Modifier.fillMaxSize(), alignment = Alignment.CenterVertically, content = OverlayCloseButtonRowContent(
    iconRenderer = iconRenderer,
    rightPad = rightPad,
    builder = builder,
    style = style,
    state = state)
    )
    // align is a member extension of the box scope, so it needs the scope as receiver
    box.Row(modifier = with(box) { Modifier.align(Alignment.CenterEnd) }, content = OverlayCloseButtonTrailingContent(
    isCloseButton = isCloseButton,
    closingPolicy = closingPolicy,
    style = style)
    )
  }
}
