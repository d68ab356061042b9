/*
 * Wraps the dynamic close button header in a vertically centered Row inside the outer row scope
 * and hands every stored value unchanged to DynamicCloseButtonRowContent.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import fleet.frontend.layout.ViewHeaderState
import fleet.frontend.navigation.ViewClosingPolicy
import noria.NoriaContext

/**
 * Holds everything the header needs so the content can be passed on as a plain function object.
 * The values are captured at construction and reused on each invocation.
 */
internal class ViewTypeTabsViewWithDynamicCloseButtonClosure2x1(
    private val iconRenderer: (@Composable NoriaContext.() -> Unit)?,
    private val builder: @Composable NoriaContext.(style: ViewHeaderStyle, state: ViewHeaderState) -> Unit,
    private val style: ViewHeaderStyle,
    private val state: ViewHeaderState,
    private val isCloseButtonVisible: Boolean,
    private val closingPolicy: ViewClosingPolicy,
) : Function1<RowScope, Unit> {
  override fun invoke(row: RowScope) {
    row.Row(alignment = Alignment.CenterVertically, content = DynamicCloseButtonRowContent(
    iconRenderer = iconRenderer,
    builder = builder,
    style = style,
    state = state,
    isCloseButtonVisible = isCloseButtonVisible,
    closingPolicy = closingPolicy))
  }
}
