/*
 * Decides whether a tab is collapsed from the width its box allows. It then lays out the header in
 * a vertically centred Row whose content is CloseButtonRowContent. All header inputs, plus the
 * computed isTabCollapsed flag, are passed down. The flag is derived on each invocation from the
 * current box constraints.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Dp

import fleet.compose.theme.density

import noria.NoriaContext

internal class ViewTypeTabsViewWithCloseButtonOnHoverClosure1x1(
  private val iconRenderer: (@androidx.compose.runtime.Composable NoriaContext.() -> Unit)?,
  private val state: fleet.frontend.layout.ViewHeaderState,
  private val isTabActive: Boolean,
  private val style: fleet.frontend.ui.tabs.ViewHeaderStyle,
  private val closingPolicy: fleet.frontend.navigation.ViewClosingPolicy,
  private val rightPad: Dp,
  private val builder: @androidx.compose.runtime.Composable NoriaContext.(fleet.frontend.ui.tabs.ViewHeaderStyle, fleet.frontend.layout.ViewHeaderState) -> Unit,
) : Function1<BoxWithConstraintsScope, Unit> {
  override fun invoke(scope: BoxWithConstraintsScope) {
    val box = scope as noria.NoriaConstraintsBoxScope
    val density = box.density
    // a tab no wider than the minimum width is treated as collapsed
    val isTabCollapsed = with(density) { box.constraints.maxWidth.toDp() } <= tabMinWidth
    noria.impl.`Runtime`.`enterScope`(box, 2319)
    val content = noria.impl.`Runtime`.`closure`<Function1<RowScope, Unit>>(arrayOf<Any?>(iconRenderer, state, isTabActive, style, closingPolicy, isTabCollapsed, rightPad, builder), CloseButtonRowContent(iconRenderer, state, isTabActive, style, closingPolicy, isTabCollapsed, rightPad, builder))
    box.Row(verticalAlignment = Alignment.CenterVertically, content = content)
    noria.impl.`Runtime`.`exitScope`(box)
  }
}
