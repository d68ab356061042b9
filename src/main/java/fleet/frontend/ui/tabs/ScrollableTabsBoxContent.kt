/*
 * Renders a tab group's tabs inside a horizontal scroll area whose position is kept in a durable
 * state. It fades the visible edges against the island background and scrolls the active tab into
 * view when the active tab changes. The active tab's window coordinates arrive through
 * `activeTabCoordinatesRef`, which the drop zone and tab content fill in and the scroll effect
 * reads. The target rectangle comes from `activeTabScrollTarget`, shared with the enclosing resize
 * handler that updates it.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.unit.dp

import fleet.compose.theme.getTheme
import fleet.compose.theme.components.ScrollBarPosition
import fleet.compose.theme.components.ScrollTarget
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.IslandsLayoutKeys
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.ui.db.durableState
import fleet.util.AtomicRef

import kotlin.math.abs

import noria.ui.components.ScrollbarStyle
import noria.ui.components.TabsStyle
import noria.ui.components.scroll
import noria.ui.core.ScrollDirection
import noria.ui.core.ScrollHandlingPolicy
import noria.ui.core.thinHoverScrollBarThickness
import noria.ui.core.thinScrollBarThickness
import noria.ui.core.ScrollState
import noria.ui.core.scrollBy
import androidx.compose.runtime.currentComposer
import noria.NoriaBoxScope

/**
 * Must be called inside a `BoxScope`, because the scroll area and the fade drawing use that scope
 * as the receiver.
 */
@androidx.compose.runtime.Composable @androidx.compose.runtime.NonSkippableComposable
internal fun BoxScope.scrollableTabsBoxContent(
  tabGroup: TabGroupEntity,
  tabsDndState: TabsDndState,
  activeTabScrollTarget: MutableState<ScrollTarget?>,
) {
  // The key string includes the tab group's eid, so each group gets its own scroll state, starting
  // at offset 0.
  val durableScrollState = durableState(tabGroup, "tabGroup scroll state: ${tabGroup.eid}") {
    ScrollState(0)
  }

  // The state holds an `AtomicRef` rather than the coordinates themselves, so writers can swap the
  // coordinates through the shared ref without replacing the state value.
  val activeTabCoordinatesRef = remember {
    mutableStateOf<AtomicRef<LayoutCoordinates?>>(AtomicRef(null))
  }
  val fadeColor = getTheme()[ThemeKeys.islandBackground]

  // With the `Old` tabs style the button is never shown, which removes the 33 px end allowance
  // used below and in the resize handler.
  val isAddToolButtonVisible =
    showAddToolButton(tabGroup) && IslandsLayoutKeys.tabsStyleKey.current != TabsStyle.Old

  // The scroll bar sits at the end for rectangular scrollbars and at the start for round ones.
  scroll(direction = ScrollDirection.HORIZONTAL,
         handlingPolicy = ScrollHandlingPolicy.ALWAYS_HORIZONTAL,
         scrollBarPosition = when (IslandsLayoutKeys.scrollbarStyleKey.current) {
           ScrollbarStyle.Rectangular -> ScrollBarPosition.End
           ScrollbarStyle.Round -> ScrollBarPosition.Start
         },
         barThickness = thinScrollBarThickness,
         hoverBarThickness = thinHoverScrollBarThickness,
         scrollPadding = PaddingValues(horizontal = 6.dp),
         scrollState = durableScrollState,
         modifier = Modifier
           .drawWithContent(FadeEdgesLambda(isAddToolButtonVisible, fadeColor, durableScrollState, this))) {

    // scroll the active tab into view
    LaunchedEffect(tabGroup.active, activeTabCoordinatesRef) {
      // With no target recorded yet, nothing is scrolled.
      val (activeTabRect, boundsRect) = activeTabScrollTarget.value ?: return@LaunchedEffect

      // If the attached active tab already lies within 5 px of the target bounds on all four
      // sides, scrolling is skipped. A detached layout or a null ref falls through to the scroll.
      activeTabCoordinatesRef.value.value?.takeIf { it.isAttached }?.apply {
        boundsInWindow().let { currentBoundsRect ->
          if (abs(currentBoundsRect.left - boundsRect.left) < 5f
              && abs(currentBoundsRect.top - boundsRect.top) < 5f
              && abs(currentBoundsRect.right - boundsRect.right) < 5f
              && abs(currentBoundsRect.bottom - boundsRect.bottom) < 5f) {
            // the active tab is already at the target bounds, skip scrolling
            return@LaunchedEffect
          }
        }
      }

      // For example, a 200 px tab, 150 px bounds and a visible add button give 200 - 150 + 33 =
      // 83, so the right-align branch may apply.
      val overflow =
        activeTabRect.width - boundsRect.width + if (isAddToolButtonVisible) 33f else 0f

      // The fixed offset is 0, and the lambda decides the movement. A tab at left 10 against
      // bounds left 40 gives -30, which left-aligns it. A tab already inside the bounds returns
      // early without scrolling.
      durableScrollState.scrollBy(0f, paddingStart = 0,
              paddingEnd = if (isAddToolButtonVisible) 33 else 0) { dragDelta ->
        val delta = when {
          // item left of the visible area, scroll to the start of the item to left align it
          activeTabRect.left < boundsRect.left -> activeTabRect.left - boundsRect.left
          // item right of the visible area and does not fit into visible area, right-align the item
          activeTabRect.right > boundsRect.right && overflow > 1f -> activeTabRect.right - boundsRect.right + if (isAddToolButtonVisible) 20f else 0f
          else -> return@scrollBy
        }
        // The computed delta is handed back only after the next frame arrives.
        withFrameMillis { delta }
      }
    }

    // The drop zone gets the same coordinates ref that the scroll effect reads.
    Box(Modifier.tabsDndDropZone(tabGroup, tabsDndState, activeTabCoordinatesRef)) {
      // The Compose box scope is wrapped in a `NoriaBoxScope` built from the current composer, so
      // the Noria-style content can run here.
      TabGroupBoxContent(tabGroup, tabsDndState, tabsDndState.alwaysShowCloseButton, tabsDndState.isHovered,
                         activeTabScrollTarget, activeTabCoordinatesRef, isAddToolButtonVisible)(NoriaBoxScope(currentComposer, this))
    }
  }
}
