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
  override fun invoke(`$this$Row`: RowScope) {
    val `$this$Row` = `$this$Row` as noria.NoriaRowScope
    noria.impl.`Runtime`.`enterScope`(`$this$Row`, 2306)
    val state = `$this$Row`.rememberUpdatedState<(@androidx.compose.runtime.Composable NoriaContext.() -> Unit)?>(iconRenderer)
    noria.impl.`Runtime`.`exitScope`(`$this$Row`)
    val renderer = state
    noria.impl.`Runtime`.`enterScope`(`$this$Row`, 2315)
    val context = `$this$Row`
    // the close button replaces the icon while the active tab is hovered
    val targetState = this.state.alwaysShowCloseButton || (this.state.hovered && this.state.active && renderer.value != null)
    val modifier = Modifier.animateContentSize(tween(100, 30, LinearEasing))
    val animationSpec = tween<Float>(100, 30, LinearEasing)
    val content = noria.impl.`Runtime`.`closure`<Function2<NoriaContext, Boolean, Unit>>(arrayOf<Any?>(isTabActive, style, closingPolicy, renderer, isTabCollapsed), CloseButtonCrossfadeContent(isTabActive, style, closingPolicy, renderer, isTabCollapsed))
    context.Crossfade(targetState, modifier, animationSpec, content = content)
    val unit = Unit
    noria.impl.`Runtime`.`exitScope`(`$this$Row`)
    noria.impl.`Runtime`.`enterScope`(`$this$Row`, 2316)
    `$this$Row`.Spacer(Modifier.width(4.dp))
    val unit1 = Unit
    noria.impl.`Runtime`.`exitScope`(`$this$Row`)
    if (isTabCollapsed) {
      noria.impl.`Runtime`.`enterScope`(`$this$Row`, 2317)
      `$this$Row`.Spacer(Modifier.width(12.dp))
      val unit2 = Unit
      noria.impl.`Runtime`.`exitScope`(`$this$Row`)
    }
    else {
      noria.impl.`Runtime`.`enterScope`(`$this$Row`, 2318)
      val modifier2 = Modifier.tabRequiredWidth().padding(end = rightPad)
      val modifier3 = modifier2.widthIn(max = 200.dp)
      `$this$Row`.withModifier(modifier3, noria.impl.`Runtime`.`closure`<Function1<NoriaContext, Unit>>(arrayOf<Any?>(builder, style, this.state), ViewTypeTabsViewWithCloseButtonOnHoverClosure1x1x1x1x2(builder, style, this.state)))
      val unit2 = Unit
      noria.impl.`Runtime`.`exitScope`(`$this$Row`)
    }
  }
}
