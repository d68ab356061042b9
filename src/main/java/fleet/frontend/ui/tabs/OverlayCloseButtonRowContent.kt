/*
 * Lays out the header row used when the close button sits in an overlay. It holds a 10 dp leading
 * gap, then the optional icon with a 4 dp gap after it, then the header content. The content's end
 * padding, rightPad, leaves room on the right for the trailing close button drawn over the row.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.frontend.layout.ViewHeaderState
import noria.NoriaContext
import noria.composable
import noria.ui.withModifier

internal class OverlayCloseButtonRowContent(
    private val iconRenderer: (@Composable NoriaContext.() -> Unit)?,
    private val rightPad: Dp,
    private val builder: @Composable NoriaContext.(style: ViewHeaderStyle, state: ViewHeaderState) -> Unit,
    private val style: ViewHeaderStyle,
    private val state: ViewHeaderState,
) : Function1<RowScope, Unit> {
  override fun invoke(scope: RowScope) {
    // The cast throws ClassCastException unless the Row supplies a NoriaRowScope.
    val rowScope = scope as noria.NoriaRowScope
    rowScope.Spacer(modifier = Modifier.width(10.dp))
    // With no icon renderer, neither the icon nor its 4 dp gap is emitted, so the header starts 10
    // dp from the edge.
    if (iconRenderer != null) {
      rowScope.composable { iconRenderer(rowScope) }
      rowScope.Spacer(modifier = Modifier.width(4.dp))
    }
    rowScope.withModifier(Modifier.tabRequiredWidth().padding(end = rightPad).widthIn(
        max = 200.dp), ViewTypeTabsViewWithOverlayCloseButtonClosure1x1x1x1(
    builder,
    style,
    state)
    )
  }
}
