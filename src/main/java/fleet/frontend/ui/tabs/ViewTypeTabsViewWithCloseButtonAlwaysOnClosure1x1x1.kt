/*
 * Lays out a tab's header inside a box whose size is known. The optional icon comes first, then a
 * 4 dp gap, then the label, all in one vertically centred row. The row's end padding reserves room
 * for the close button plus the right pad, or just the right pad when there is no button. The
 * label takes its required width but is capped by the room left over and never goes past 200 dp.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.frontend.layout.ViewHeaderState
import noria.NoriaContext
import noria.composable
import noria.ui.withModifier

/** The icon and the label of the tab, leaving room at the end for the close button when there is one. */
internal class ViewTypeTabsViewWithCloseButtonAlwaysOnClosure1x1x1(
  private val density: Density,
  private val iconRenderer: (@Composable NoriaContext.() -> Unit)?,
  private val isCloseButton: Boolean,
  private val rightPad: Dp,
  private val builder: @Composable NoriaContext.(ViewHeaderStyle, ViewHeaderState) -> Unit,
  private val style: ViewHeaderStyle,
  private val state: ViewHeaderState,
  private val closeButtonWidth: Dp,
) : (BoxWithConstraintsScope) -> Unit {
  override fun invoke(box: BoxWithConstraintsScope) {
    // Box width in dp minus what the end padding reserves. For example, a 300 dp box with a 16 dp
    // button and an 8 dp pad leaves 276 dp, and 292 dp when there is no button.
    val labelMax = with(density) { box.constraints.maxWidth.toDp() } - if (isCloseButton) closeButtonWidth + rightPad else rightPad
    // The padding uses the same expression as labelMax, so the label's cap and the space the row
    // leaves at the end stay in step.
    box.Row(Modifier.padding(end = if (isCloseButton) closeButtonWidth + rightPad else rightPad), verticalAlignment = Alignment.CenterVertically) { row ->
      val context = row as NoriaContext
      // With no icon renderer, the label starts right at the row's start, with no gap.
      if (iconRenderer != null) {
        context.composable { iconRenderer.invoke(context) }
        context.Spacer(Modifier.width(4.dp))
      }
      // The cap is clamped to 0..200 dp, so a box narrower than the reserved space gives 0 rather
      // than a negative max. For example, a 20 dp box with 16 + 8 dp reserved gives -4, which
      // becomes 0; the 276 dp case becomes 200.
      context.withModifier(Modifier.tabRequiredWidth().widthIn(max = labelMax.coerceIn(0.dp, 200.dp))) {
        // The builder gets the style and header state it was constructed with, so the label draws
        // from that state.
        composable { builder(this, style, state) }
      }
    }
  }
}
