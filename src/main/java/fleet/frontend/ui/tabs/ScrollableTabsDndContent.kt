/*
 * Tracks the box's size and keeps the active tab's scroll target valid when it resizes. It picks a
 * resized bounds rectangle anchored at the left or the right and keeps the one closest to the
 * active tab that still contains it with padding. It then renders the scrollable box content with
 * that shared target state.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.ScrollTarget
import fleet.frontend.IslandsLayoutKeys
import fleet.frontend.layout.TabGroupEntity

import kotlin.math.sqrt

import fleet.compose.theme.density
import noria.NoriaContext
import noria.ui.components.TabsStyle

@androidx.compose.runtime.Composable @androidx.compose.runtime.NonSkippableComposable
internal fun NoriaContext.scrollableTabsDndContent(tabGroup: TabGroupEntity, tabsDndState: TabsDndState) {
  val activeTabScrollTarget = remember { mutableStateOf<ScrollTarget?>(null) }
  val scrollPad = if (IslandsLayoutKeys.tabsStyleKey.current == TabsStyle.Old) 0.dp else 6.dp
  val isOld = IslandsLayoutKeys.tabsStyleKey.current == TabsStyle.Old
  val scrollPadPx = with(density) { scrollPad.toPx() }
  Box(Modifier.onSizeChanged { size ->
    activeTabScrollTarget.value?.let { (active, bounds) ->
      val fromStart = active.left - scrollPadPx.toInt()
      // For example, an active tab spanning 100 to 200 with 6 px padding gives fromStart 94 and
      // fromEnd 239 (206 plus 33 for the add button).
      val fromEnd = active.right + scrollPadPx.toInt() + if (isOld) 0 else 33

      // Candidate bounds have the new width and are anchored at the old left edge.
      fun sizeToLeft() = bounds.copy(right = bounds.left + size.width).updateLeftByDelta(
        fromStart)

      // Candidate bounds have the new width and are anchored at the old right edge.
      fun sizeToRight() = bounds.copy(left = bounds.right - size.width).updateRightByDelta(
        fromEnd)

      // A candidate that overlaps the active tab scores 0. Otherwise it scores the distance
      // between centers, truncated to an Int.
      fun rectDiff(alt: Rect) =
        if (alt.overlaps(active)) {
          0
        }
        else {
          // Calculate centers
          val activeCenter = active.center

          val rectCenter = alt.center

          // Calculate the distance between the centers
          val deltaX = (activeCenter.x - rectCenter.x).toDouble()
          val deltaY = (activeCenter.y - rectCenter.y).toDouble()

          sqrt(deltaX * deltaX + deltaY * deltaY).toInt()
        }

      // The candidates are ordered closest first. On a tie, `sortedBy` keeps the left-anchored
      // rectangle first.
      val alts = listOf(sizeToLeft(), sizeToRight()).sortedBy { rectDiff(it) }
      // Only a candidate spanning from fromStart to fromEnd is accepted. If neither fits, the
      // target stays as it was.
      alts.firstNotNullOfOrNull {
        if (it.left <= fromStart && it.right >= fromEnd) it else null
      }?.let {
        activeTabScrollTarget.value = ScrollTarget(active = active, bounds = it)
      }
    }
  }, propagateMinConstraints = true) {
    scrollableTabsBoxContent(tabGroup, tabsDndState, activeTabScrollTarget)
  }
}
