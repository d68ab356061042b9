/*
 * Draws a tab row's content, then paints scroll fade edges over a narrower area. The draw
 * transform is inset before the fade and the same inset is undone afterward. The fade gets its
 * scroll state lazily through DurableScrollStateLambda rather than reading it up front.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.unit.dp

import noria.StateCell
import noria.ui.components.drawScrollFadeEdges
import noria.ui.core.ScrollState
import noria.ui.core.thinHoverScrollBarThickness

internal class FadeEdgesLambda(
  val isAddToolButtonVisible: Boolean,
  val fadeColor: Color,
  val durableScrollState: StateCell<ScrollState>,
  val scrollBox: BoxScope
) : Function1<ContentDrawScope, Unit> {
  override fun invoke(scope: ContentDrawScope) {
    with(scope) {
      drawContent()
      // Insets the top by the scroll bar thickness. Insets the right by the add-tool button width
      // plus its start padding, but only when that button is visible. This keeps the fade off both
      // areas.
      this.drawContext.transform.inset((0.0f), thinHoverScrollBarThickness.toPx(), if (isAddToolButtonVisible) (addToolBarButtonSize.width.toPx() + stickyButtonStartPadding.toPx()) else (0.0f), (0.0f))
      drawScrollFadeEdges(fadeColor, PaddingValues(12.dp, 0.dp), DurableScrollStateLambda(scrollBox, durableScrollState))
      // Every value here must be the negation of the inset above; any mismatch would leave later
      // drawing in this scope shifted.
      this.drawContext.transform.inset(-(0.0f), -thinHoverScrollBarThickness.toPx(), -(if (isAddToolButtonVisible) (addToolBarButtonSize.width.toPx() + stickyButtonStartPadding.toPx()) else (0.0f)), -(0.0f))
    }
  }
}
