package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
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

internal fun BoxScope.scrollableTabsBoxContent(
  tabGroup: TabGroupEntity,
  tabsDndState: TabsDndState,
  activeTabScrollTarget: MutableState<ScrollTarget?>,
) {
  val durableScrollState = durableState(tabGroup, "tabGroup scroll state: ${tabGroup.eid}") {
    ScrollState(0)
  }

  val activeTabCoordinatesRef = remember {
    mutableStateOf<AtomicRef<LayoutCoordinates?>>(AtomicRef(null))
  }
  val fadeColor = getTheme()[ThemeKeys.islandBackground]

  val isAddToolButtonVisible =
    showAddToolButton(tabGroup) && IslandsLayoutKeys.tabsStyleKey.current != TabsStyle.Old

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
           .drawWithContent {
             drawContent()

             val scrollState = (durableScrollState as? ScrollState) ?: return@drawWithContent

             val fadeWidth = 8.dp.toPx()
             when {
               // tabs were scrolled, draw left fade knob
               scrollState.value > 0 ->
                 drawRect(
                   brush = Brush.horizontalGradient(
                     colors = listOf(fadeColor, fadeColor.copy(alpha = 0f)),
                     startX = 0f,
                     endX = fadeWidth,
                   ),
                   size = Size(fadeWidth, size.height)
                 )

               // tabs were not scrolled, fade towards the add tool button
               isAddToolButtonVisible -> {
                 val addToolButtonSize = 32.dp.toPx()
                 drawRect(
                   brush = Brush.linearGradient(
                     colors = listOf(fadeColor.copy(alpha = 0f), fadeColor),
                     tileMode = TileMode.Clamp,

                   ),
                   size = Size(addToolButtonSize, size.height),
                   blendMode = BlendMode.DstOver
                 )
               }
             }

             if (scrollState.canScrollForward) {
               drawRect(
                 // rightToLeft brush on LTR layout  results in transparent <-> fade gradient
                 brush = Brush.horizontalGradient(
                   colors = listOf(fadeColor.copy(alpha = 0f), fadeColor),
                   startX = size.width - fadeWidth,
                   endX = size.width,
                 ),
                 topLeft = Offset(size.width - fadeWidth, 0f),
                 size = Size(fadeWidth, size.height)
               )
             }
           }) {

    val scrollFlow = tabGroup.getTabs().contains(Tool.tabId.current)

    // scroll the active tab into view
    LaunchedEffect(tabGroup.resolvedActiveTab, activeTabCoordinatesRef) {
      val (activeTabRect, boundsRect) = activeTabScrollTarget.value ?: return@LaunchedEffect

      activeTabCoordinatesRef.value.value?.apply {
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

      val overflow =
        activeTabRect.width - boundsRect.width + if (isAddToolButtonVisible) 33f else 0f

      durableScrollState.scrollBy(0f, paddingStart = 0,
              paddingEnd = if (isAddToolButtonVisible) 33 else 0) { dragDelta ->
        val delta = when {
          // item left of the visible area, scroll to the start of the item to left align it
          activeTabRect.left < boundsRect.left -> activeTabRect.left - boundsRect.left
          // item right of the visible area and does not fit into visible area, right-align the item
          activeTabRect.right > boundsRect.right && overflow > 1f -> activeTabRect.right - boundsRect.right + if (isAddToolButtonVisible) 20f else 0f
          else -> return@scrollBy
        }
        withFrameMillis { delta }
      }
    }

    Box(Modifier.tabsDndDropZone(tabGroup, tabsDndState, activeTabCoordinatesRef)) {
      Row(modifier = Modifier.width(IntrinsicSize.Max),
          verticalAlignment = Alignment.CenterVertically, content = {
        tabGroup.getLogicalTabs().filterIsInstance<Tool>().forEach { tab ->
          TabContainer(tab = tab, flow = !scrollFlow, active = tab.tabId == tabGroup.resolvedActiveTab)
        }

        // '+' tool button
        if (IslandsLayoutKeys.tabsStyleKey.current != TabsStyle.Old) {
          if (isAddToolButtonVisible) {
            Box(
              modifier = Modifier.width(20.dp),
              content = {}
            )

            Box(
              Modifier
            ) {
              RunActionButton(SingleActionId("newTool"),
                              fleet.ui.generated.icons.Icons.actions.newTerminalTabAtRight.current,
                              Modifier.padding(horizontal = 2.dp))
            }
          }
        }

        // trailing spacing after the tabs
        if (!scrollFlow) {
          Box(
            Modifier.width(6.dp),
            content = {}
          )
        }
      })
    }
  }
}
