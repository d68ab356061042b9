/*
 * Lays out a tab header row from left to right. First comes a crossfading slot that shows either
 * the icon or the close button, then a 4 dp gap. A collapsed tab then gets a 12 dp spacer;
 * otherwise the header from builder follows, at most 200 dp wide. The size change and the
 * crossfade both use TabCloseButtonAnimationDuration, a 30 ms delay and linear easing.
 */
package fleet.frontend.ui.tabs

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import noria.NoriaContext
import noria.ui.withModifier

internal class CloseButtonRowContent(
  private val iconRenderer: (@androidx.compose.runtime.Composable NoriaContext.() -> Unit)?,
  private val state: fleet.frontend.layout.ViewHeaderState,
  private val isTabActive: Boolean,
  private val style: fleet.frontend.ui.tabs.ViewHeaderStyle,
  private val closingPolicy: fleet.frontend.navigation.ViewClosingPolicy,
  private val isTabCollapsed: Boolean,
  private val rightPad: Dp,
  private val builder: @androidx.compose.runtime.Composable NoriaContext.(fleet.frontend.ui.tabs.ViewHeaderStyle, fleet.frontend.layout.ViewHeaderState) -> Unit,
) : Function1<RowScope, Unit> {
  override fun invoke(rowScope: RowScope) {
    // The scope must be a NoriaRowScope; any other RowScope makes this cast throw
    // ClassCastException.
    val row = rowScope as noria.NoriaRowScope
    noria.impl.`Runtime`.`enterScope`(row, 2306)
    // The icon renderer is held in rememberUpdatedState, so the target state and
    // CloseButtonCrossfadeContent both read the most recent iconRenderer through one State object.
    val renderer = row.rememberUpdatedState<(@androidx.compose.runtime.Composable NoriaContext.() -> Unit)?>(iconRenderer)
    noria.impl.`Runtime`.`exitScope`(row)
    noria.impl.`Runtime`.`enterScope`(row, 2315)
    // the close button replaces the icon while the active tab is hovered
    val targetState = this.state.alwaysShowCloseButton || (this.state.hovered && this.state.active && renderer.value != null)
    val modifier = Modifier.animateContentSize(tween(TabCloseButtonAnimationDuration, 30, LinearEasing))
    val animationSpec = tween<Float>(TabCloseButtonAnimationDuration, 30, LinearEasing)
    val content = noria.impl.`Runtime`.`closure`<Function2<NoriaContext, Boolean, Unit>>(arrayOf<Any?>(isTabActive, style, closingPolicy, renderer, isTabCollapsed), CloseButtonCrossfadeContent(isTabActive, style, closingPolicy, renderer, isTabCollapsed))
    row.Crossfade(targetState, modifier, animationSpec, content = content)
    noria.impl.`Runtime`.`exitScope`(row)
    noria.impl.`Runtime`.`enterScope`(row, 2316)
    row.Spacer(Modifier.width(4.dp))
    noria.impl.`Runtime`.`exitScope`(row)
    // A collapsed tab drops the builder output and keeps only a fixed 12 dp gap after the icon
    // slot.
    if (isTabCollapsed) {
      noria.impl.`Runtime`.`enterScope`(row, 2317)
      row.Spacer(Modifier.width(12.dp))
      noria.impl.`Runtime`.`exitScope`(row)
    }
    else {
      noria.impl.`Runtime`.`enterScope`(row, 2318)
      // The header is built by builder from the current style and state, with rightPad of end
      // padding and a 200 dp maximum width.
      row.withModifier(Modifier.tabRequiredWidth().padding(end = rightPad).widthIn(max = 200.dp), noria.impl.`Runtime`.`closure`<Function1<NoriaContext, Unit>>(arrayOf<Any?>(builder, style, this.state), ViewTypeTabsViewWithCloseButtonOnHoverClosure1x1x1x1x2(builder, style, this.state)))
      noria.impl.`Runtime`.`exitScope`(row)
    }
  }
}
