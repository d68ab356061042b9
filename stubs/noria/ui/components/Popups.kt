// Stand-in for noria.ui.components' popups: where a popup opens next to what opened it, and groups of popups of
// which only one is open at a time.
package noria.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/** Which way a popup grows from its anchor: from its left edge to the right, or from its right edge to the left. */
enum class PopupDirection { LeftToRight, RightToLeft }

/** A popup below its anchor, grown in [direction] and moved by [offset]; it is kept inside the window. */
data class PopupPosition(
  val direction: PopupDirection = PopupDirection.LeftToRight,
  val offset: DpOffset = DpOffset.Zero,
) {
  fun positionProvider(density: Density): PopupPositionProvider = object : PopupPositionProvider {
    override fun calculatePosition(anchorBounds: IntRect, windowSize: IntSize, layoutDirection: LayoutDirection,
                                   popupContentSize: IntSize): IntOffset {
      val dx = with(density) { offset.x.roundToPx() }
      val dy = with(density) { offset.y.roundToPx() }
      val x = when (direction) {
        PopupDirection.LeftToRight -> anchorBounds.left + dx
        PopupDirection.RightToLeft -> anchorBounds.right - popupContentSize.width + dx
      }
      val y = anchorBounds.bottom + dy
      return IntOffset(x.coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0)),
                       y.coerceIn(0, (windowSize.height - popupContentSize.height).coerceAtLeast(0)))
    }
  }
}

/** A group of popups of which at most one is open: the one that opened last. */
class PopupExclusivityGroupId {
  private var owner by mutableStateOf<Any?>(null)

  /** [popup] opens; any other popup of the group is to close. */
  fun open(popup: Any) {
    owner = popup
  }

  fun close(popup: Any) {
    if (owner === popup) owner = null
  }

  /** Whether [popup] is the open one of the group; a snapshot read, so readers follow it. */
  fun isOpen(popup: Any): Boolean = owner === popup
}
