/*
 * Draws one of the two states of a tab's icon slot. When isCloseButton is true, it draws a close
 * button built from style and closingPolicy, wrapped in a "Close Tab" tooltip. Otherwise it draws
 * the current icon renderer with a "Click to Close" tooltip. If no icon renderer is set, the
 * non-close state draws nothing.
 */
package fleet.frontend.ui.tabs

import fleet.compose.theme.components.withTooltip

import noria.NoriaContext
import noria.model.CommonTrigger

internal class CloseButtonCrossfadeContent(
  private val isTabActive: Boolean,
  private val style: fleet.frontend.ui.tabs.ViewHeaderStyle,
  private val closingPolicy: fleet.frontend.navigation.ViewClosingPolicy,
  private val renderer: androidx.compose.runtime.State<(@androidx.compose.runtime.Composable NoriaContext.() -> Unit)?>,
  private val isTabCollapsed: Boolean,
) : Function2<NoriaContext, Boolean, Unit> {
  override fun invoke(context: NoriaContext, isCloseButton: Boolean) {
    if (isCloseButton) {
      val trigger = CommonTrigger.CloseTab
      noria.impl.`Runtime`.`enterScope`(context, 2309)
      // the shortcut hint is shown only for the active tab
      val tooltipTrigger = if (isTabActive) trigger else null
      context.withTooltip("Close Tab", tooltipTrigger, content = noria.impl.`Runtime`.`closure`<Function1<NoriaContext, Unit>>(arrayOf<Any?>(style, closingPolicy), ViewTypeTabsViewWithCloseButtonOnHoverClosure1x1x1x1x1x1(style, closingPolicy)))
      noria.impl.`Runtime`.`exitScope`(context)
    }
    else if (renderer.value != null) {
      // The renderer is a State, so its value is read when this state is drawn. For example, an
      // inactive, expanded tab gets "Click to Close". An active or collapsed tab gets null text,
      // and that null is passed both to withTooltip and to TooltipTextRowContent.
      val tooltipText = if (!isTabActive && !isTabCollapsed) "Click to Close" else null
      noria.impl.`Runtime`.`enterScope`(context, 2314)
      context.withTooltip(tooltipText, tooltipContent = noria.impl.`Runtime`.`closure`<Function1<NoriaContext, Unit>>(arrayOf<Any?>(tooltipText), TooltipTextRowContent(tooltipText)), content = noria.impl.`Runtime`.`closure`<Function1<NoriaContext, Unit>>(arrayOf<Any?>(renderer), ViewTypeTabsViewWithCloseButtonOnHoverClosure1x1x1x1x1x3(renderer)))
      noria.impl.`Runtime`.`exitScope`(context)
    }
  }
}
