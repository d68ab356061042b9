/*
 * Renders a tooltip body as a Row, inside its own runtime scope, whose content is built from the
 * possibly null tooltipText.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope

import noria.NoriaContext

internal class TooltipTextRowContent(private val tooltipText: String?) : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    noria.impl.`Runtime`.`enterScope`(context, 2313)
    Row(context, content = noria.impl.`Runtime`.`closure`<Function1<RowScope, Unit>>(arrayOf<Any?>(tooltipText), ViewTypeTabsViewWithCloseButtonOnHoverClosure1x1x1x1x1x2x1(tooltipText)))
    noria.impl.`Runtime`.`exitScope`(context)
  }
}
