/*
 * Computes drop targets for dragging a tab across a window's split layout and records which target
 * the pointer is over. splitRectangles walks the split tree from the origin and yields one
 * rectangle per tab group, plus a tab-row strip for each non-empty group. updateSplitState then
 * classifies a pointer position inside one such rectangle into a SplitState holding the layout,
 * the target part and a highlight rectangle; the main panel uses trapezoid edge zones tested by
 * pointInPolygon. handleSidePanelsVisibility opens or hides the left, right and bottom panels as
 * the pointer nears the window edges.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import com.jetbrains.rhizomedb.exists
import fleet.compose.theme.density
import fleet.frontend.localPluginScope
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.SplitLayout
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.WindowPanel
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.layout.tabs
import fleet.frontend.layout.windowPanel
import fleet.frontend.ui.layout.window.DndTabParentEntityKey
import fleet.frontend.ui.layout.window.DndTabParentInitialTabsCountKey
import fleet.frontend.ui.layout.window.canSplitThisWay
import fleet.frontend.ui.layout.window.islandSplitterWidth
import fleet.kernel.plugins.PluginScope
import fleet.util.logging.KLogger
import fleet.util.openmap.BoundedOpenMap
import noria.NoriaContext
import noria.StateCell
import noria.state
import noria.ui.components.DragAndDropTransferState
import noria.ui.components.split.SplitPart
import noria.ui.core.boundary
import noria.ui.withModifier
import kotlin.math.max
import kotlin.math.min

/**
 * Built on first access through the lazy delegate.
 */
internal val logger: KLogger by lazy(TabsDndLoggerClosure2)

/**
 * The SplitState cell is created inside boundary and handed to the Box content closure with the
 * panel and builder, so everything that closure renders shares one cell; propagateMinConstraints
 * passes the incoming minimum constraints on to the content.
 */
@Composable
fun NoriaContext.dndSplitTabGroupDroppable(
  splitPanelEntity: SplitPanelEntity,
  builder: @Composable NoriaContext.() -> Unit,
) {
  boundary {
    val splitState = state(TabsDndDndSplitTabGroupDroppableSplitStateClosure1x1)

    Box(this, propagateMinConstraints = true,
        content = TabsDndDndSplitTabGroupDroppableClosure1x1(splitPanelEntity, splitState, builder))
  }
}

/**
 * Tab row height and splitter width are converted from dp to pixels once here, so the boundary
 * closure works only in pixels; splitState is owned by the caller, who sees every update made
 * through it.
 */
@Composable
internal fun NoriaContext.dndOpenSplitDroppable(
  modifier: Modifier = Modifier,
  windowLayout: WindowRootLayoutEntity,
  splitPanelEntity: SplitPanelEntity,
  openWindowPanelsOnMouseOver: Boolean = false,
  splitState: StateCell<SplitState?>,
) {
  val pluginScope = localPluginScope.current
  val tabRowHeight = with(density) { tabRowHeight().toPx() }
  val splitterWidth = with(density) { islandSplitterWidth.toPx() }

  withModifier(modifier) {
    boundary(TabsDndDndOpenSplitDroppableClosure1x1(splitPanelEntity,
                                                     openWindowPanelsOnMouseOver,
                                                     windowLayout,
                                                     pluginScope,
                                                     splitterWidth,
                                                     tabRowHeight,
                                                     splitState))
  }
}

// Returns the drop rectangles of all tab groups of the split and the tab row rectangles of the groups that have tabs
fun splitRectangles(split: SplitPanelEntity,
                    splitterWidth: Float,
                    width: Float,
                    height: Float,
                    tabRowHeight: Float,
                    data: BoundedOpenMap<DragAndDropTransferState, Any>): Pair<List<SplitRect>, List<SplitRect>> {
  // Only a drag that started in a tab group holding at most one tab keeps that group here, e.g. an
  // initial count of 1 keeps it and 3 yields null; the !! throws if the parent is a TabGroupEntity
  // but the count key is absent.
  val sourceTabGroupWithOneTabOnly: TabGroupEntity? = (data.get(DndTabParentEntityKey) as? TabGroupEntity)
    ?.takeIf { data.get(DndTabParentInitialTabsCountKey)!! <= 1 }

  val rectangles: MutableList<SplitRect> = ArrayList()

  splitRectanglesRecursive(split,
                           splitterWidth = splitterWidth,
                           width = width,
                           height = height,
                           offset = Offset.Zero,
                           rects = rectangles,
                           sourceTabGroupWithOneTabOnly = sourceTabGroupWithOneTabOnly)

  // Each strip keeps the group's top-left and width but is cut to the tab row height, e.g. a group
  // at (100,0) sized 400x300 with a row height of 30 gives (100,0) 400x30; empty groups get no
  // strip.
  val tabRowRects = rectangles.filter { it.group.tabs.isNotEmpty() }.map {
    SplitRect(
      split = it.split,
      group = it.group,
      splitPart = it.splitPart,
      rect = Rect(offset = it.rect.topLeft, size = Size(width = it.rect.width, height = tabRowHeight)),
      takeAllSpaceAndPutCurrentTabOnFront = true,
    )
  }

  // First holds full group rectangles in depth-first order, first child before second; second
  // holds the tab-row strips in the same order.
  return rectangles to tabRowRects
}

/**
 * Depth-first walk that appends one rectangle per leaf tab group, in the coordinates of the root
 * passed at Offset.Zero; splits must be non-empty, since first() throws, and every child must be a
 * SplitPanelEntity or TabGroupEntity, or the cast fails.
 */
private fun splitRectanglesRecursive(split: SplitPanelEntity,
                                     splitterWidth: Float,
                                     width: Float,
                                     height: Float,
                                     offset: Offset,
                                     rects: MutableList<SplitRect>,
                                     sourceTabGroupWithOneTabOnly: TabGroupEntity?) {
  val firstChild = split.splits.first()
  // A lone child takes the whole area, with no splitter width taken off.
  if (split.splits.size == 1) {
    if (firstChild is SplitPanelEntity) {
      splitRectanglesRecursive(firstChild, splitterWidth, width, height, offset, rects, sourceTabGroupWithOneTabOnly)
    }
    else {
      rects.add(SplitRect(
        split = split,
        group = firstChild as TabGroupEntity,
        splitPart = SplitPart.FIRST,
        rect = Rect(offset = offset, size = Size(width = width, height = height)),
        takeAllSpaceAndPutCurrentTabOnFront = sourceTabGroupWithOneTabOnly == firstChild,
      ))
    }
    return
  }

  val splitIsHorizontal: Boolean = split.splitLayout == SplitLayout.Horizontal
  val splitIsVertical: Boolean = split.splitLayout == SplitLayout.Vertical
  // With no stored ratio the area is halved.
  val ratio: Float = split.lastSplitRatio ?: 0.5f

  // The splitter is split half to each side: a horizontal width of 1000, ratio 0.3 and splitter 8
  // give a first width of 296, a second width of 696 and a second x of 304. A layout that is
  // neither horizontal nor vertical gives both children the full size and the same offset.
  val firstWidth = if (splitIsHorizontal) width * ratio - splitterWidth / 2 else width
  val firstHeight = if (splitIsVertical) height * ratio - splitterWidth / 2 else height

  if (firstChild is SplitPanelEntity) {
    splitRectanglesRecursive(firstChild, splitterWidth = splitterWidth, width = firstWidth, height = firstHeight, offset = offset,
                             rects = rects, sourceTabGroupWithOneTabOnly = sourceTabGroupWithOneTabOnly)
  }
  else {
    rects.add(SplitRect(
      split = split,
      group = firstChild as TabGroupEntity,
      splitPart = SplitPart.FIRST,
      rect = Rect(offset = offset, size = Size(width = firstWidth, height = firstHeight)),
      takeAllSpaceAndPutCurrentTabOnFront = sourceTabGroupWithOneTabOnly == firstChild,
    ))
  }

  // Only the first and last entries of splits are read.
  if (split.splits.size > 1) {
    val secondChild = split.splits.last()
    val secondWidth = if (splitIsHorizontal) width - firstWidth - splitterWidth else width
    val secondHeight = if (splitIsVertical) height - firstHeight - splitterWidth else height

    val secondOffset = Offset(
      x = if (splitIsHorizontal) offset.x + firstWidth + splitterWidth else offset.x,
      y = if (splitIsVertical) offset.y + firstHeight + splitterWidth else offset.y,
    )

    if (secondChild is SplitPanelEntity) {
      splitRectanglesRecursive(splitterWidth = splitterWidth,
                               split = secondChild,
                               width = secondWidth,
                               height = secondHeight,
                               offset = secondOffset,
                               rects = rects,
                               sourceTabGroupWithOneTabOnly = sourceTabGroupWithOneTabOnly)
    }
    else {
      rects.add(SplitRect(
        split = split,
        group = secondChild as TabGroupEntity,
        splitPart = SplitPart.SECOND,
        rect = Rect(offset = secondOffset, size = Size(width = secondWidth, height = secondHeight)),
        takeAllSpaceAndPutCurrentTabOnFront = sourceTabGroupWithOneTabOnly == secondChild,
      ))
    }
  }
}


/**
 * pos is read relative to the rectangle, since it is compared only against w and h, while the
 * stored highlight uses the rectangle's own offset. If pos falls in no zone and lies at or beyond
 * w or h, the cell keeps its previous value.
 */
internal fun updateSplitState(
  rect: Rect,
  pos: Offset,
  split: SplitPanelEntity,
  state: StateCell<SplitState?>,
  sourcePart: SplitPart,
  singleZone: Boolean,
) {
  val offset = rect.topLeft
  val w = rect.width
  val h = rect.height

  // A single zone always highlights the whole rectangle, whatever the position.
  if (singleZone) {
    state.update {
      SplitState(split, SplitLayout.Horizontal, sourcePart, null, Rect(offset, Size(w, h)))
    }
    return
  }

  // Side panels offer only top and bottom quarter zones, and only when the split can take a
  // vertical layout; for h=400, y<100 highlights the top half and y>=300 the half starting at
  // offset.y+200.
  when (split.windowPanel()) {
    WindowPanel.Left, WindowPanel.Right -> {
      if ((pos.y < h * 0.25f) && split.canSplitThisWay(SplitLayout.Vertical)) {
        state.update {
          SplitState(split, SplitLayout.Vertical, sourcePart, SplitPart.FIRST, Rect(offset, Size(w, h * 0.5f)))
        }
      }
      else if (pos.y >= h * 0.75f && split.canSplitThisWay(SplitLayout.Vertical)) {
        state.update {
          SplitState(split, SplitLayout.Vertical, sourcePart, SplitPart.SECOND, Rect(Offset(offset.x, offset.y + h * 0.5f), Size(w, h * 0.5f)))
        }
      }
      else if (pos.y < h && pos.x < w) {
        state.update {
          SplitState(split, SplitLayout.Horizontal, sourcePart, null, Rect(offset, Size(w, h)))
        }
      }
    }
    // The bottom panel mirrors this horizontally, using left and right quarters of the width.
    WindowPanel.Bottom -> {
      if ((pos.x < w * 0.25f) && split.canSplitThisWay(SplitLayout.Horizontal)) {
        state.update {
          SplitState(split, SplitLayout.Horizontal, sourcePart, SplitPart.FIRST, Rect(offset, Size(w * 0.5f, h)))
        }
      }
      else if (pos.x >= w * 0.75f && split.canSplitThisWay(SplitLayout.Horizontal)) {
        state.update {
          SplitState(split, SplitLayout.Horizontal, sourcePart, SplitPart.SECOND, Rect(Offset(offset.x + w * 0.5f, offset.y), Size(w * 0.5f, h)))
        }
      }
      else if (pos.y < h && pos.x < w) {
        state.update {
          SplitState(split, SplitLayout.Horizontal, sourcePart, null, Rect(offset, Size(w, h)))
        }
      }
    }
    // Zones are tested top, left, right, bottom, so a point on a shared diagonal goes to the
    // earlier one; canSplitThisWay is not consulted here.
    WindowPanel.Main, null -> {
      if (isTopArea(pos, w, h)) {
        state.update {
          SplitState(split, SplitLayout.Vertical, sourcePart, SplitPart.FIRST, Rect(offset, Size(w, h * 0.5f)))
        }
      }
      else if (isLeftArea(pos, w, h)) {
        state.update {
          SplitState(split, SplitLayout.Horizontal, sourcePart, SplitPart.FIRST, Rect(offset, Size(w * 0.5f, h)))
        }
      }
      else if (isRightArea(pos, w, h)) {
        state.update {
          SplitState(split, SplitLayout.Horizontal, sourcePart, SplitPart.SECOND, Rect(Offset(offset.x + w * 0.5f, offset.y), Size(w * 0.5f, h)))
        }
      }
      else if (isBottomArea(pos, w, h)) {
        state.update {
          SplitState(split, SplitLayout.Vertical, sourcePart, SplitPart.SECOND, Rect(Offset(offset.x, offset.y + h * 0.5f), Size(w, h * 0.5f)))
        }
      }
      else if (pos.y < h && pos.x < w) {
        state.update {
          SplitState(split, SplitLayout.Horizontal, sourcePart, null, Rect(offset, Size(w, h)))
        }
      }
    }
  }
}

/**
 * Trapezoid from the top corners to (0.2w, 0.25h) and (0.8w, 0.25h); for w=1000 and h=400,
 * (500,50) is inside, while (50,90) lies left of the edge at x=180 and falls through to the left
 * zone.
 */
private fun isTopArea(point: Offset, rectangleWidth: Float, rectangleHeight: Float): Boolean {
  if (point.y < rectangleHeight * 0.25f) {
    val polygon = listOf(
      Offset(0f, 0f),
      Offset(rectangleWidth * 0.2f, rectangleHeight * 0.25f),
      Offset(rectangleWidth * 0.8f, rectangleHeight * 0.25f),
      Offset(rectangleWidth, 0f)
    )
    return pointInPolygon(point, polygon)
  }
  return false
}

/**
 * Mirror of the top zone, reaching up from the bottom corners to 0.75h.
 */
private fun isBottomArea(point: Offset, rectangleWidth: Float, rectangleHeight: Float): Boolean {
  if (point.y > rectangleHeight * 0.75f) {
    val polygon = listOf(
      Offset(0f, rectangleHeight),
      Offset(rectangleWidth * 0.2f, rectangleHeight * 0.75f),
      Offset(rectangleWidth * 0.8f, rectangleHeight * 0.75f),
      Offset(rectangleWidth, rectangleHeight)
    )
    return pointInPolygon(point, polygon)
  }
  return false
}

/**
 * Trapezoid from the left corners in to x=0.2w between 0.25h and 0.75h, so the corner triangles
 * are shared with the top and bottom zones.
 */
private fun isLeftArea(point: Offset, rectangleWidth: Float, rectangleHeight: Float): Boolean {
  if (point.x < rectangleWidth * 0.2f) {
    val polygon = listOf(
      Offset(0f, 0f),
      Offset(rectangleWidth * 0.2f, rectangleHeight * 0.25f),
      Offset(rectangleWidth * 0.2f, rectangleHeight * 0.75f),
      Offset(0f, rectangleHeight)
    )
    return pointInPolygon(point, polygon)
  }
  return false
}

/**
 * Mirror of the left zone, from the right corners in to x=0.8w.
 */
private fun isRightArea(point: Offset, rectangleWidth: Float, rectangleHeight: Float): Boolean {
  if (point.x > rectangleWidth * 0.8f) {
    val polygon = listOf(
      Offset(rectangleWidth, 0f),
      Offset(rectangleWidth * 0.8f, rectangleHeight * 0.25f),
      Offset(rectangleWidth * 0.8f, rectangleHeight * 0.75f),
      Offset(rectangleWidth, rectangleHeight)
    )
    return pointInPolygon(point, polygon)
  }
  return false
}

/**
 * Even-odd ray casting toward +x: edges are half-open in y, so a shared vertex counts once and
 * horizontal edges never reach the division. For (500,50) in the top trapezoid above, only edge
 * (800,100)-(1000,0) counts, with an intersection at x=900, so one toggle gives inside.
 */
private fun pointInPolygon(point: Offset, polygon: List<Offset>): Boolean {
  val vertices = polygon.size // Number of vertices in the polygon
  val x = point.x
  val y = point.y
  var inside = false // Initialize the result to false

  var p1 = polygon[0] // Set the first vertex of the polygon as p1
  var p2 = Offset.Zero

  // Since i runs to vertices, i % vertices pairs the last vertex with polygon[0] and closes the
  // shape.
  for (i in 1..vertices) {
    // Loop through each edge of the polygon by taking two consecutive vertices
    p2 = polygon[i % vertices] // Set the next vertex of the polygon as p2

    // Check if the point is inside the current edge of the polygon
    if (y > min(p1.y, p2.y)) {
      if (y <= max(p1.y, p2.y)) {
        if (x <= max(p1.x, p2.x)) {
          // Calculate the x-coordinate of the edge that the point intersects
          val xIntersection: Float = (y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x

          // Check if the point lies on the left side of the intersection
          if (p1.x == p2.x || x <= xIntersection) {
            // Toggle the result each time the point intersects an edge
            inside = !inside
          }
        }
      }
    }

    // Move to the next edge of the polygon
    p1 = p2
  }

  return inside // Return the result
}

/**
 * Bands are the outer 20% of width on each side, then the bottom 20% of height; side bands win at
 * the bottom corners. The inner 10% opens a hidden panel, and the rest of a band hides a visible
 * panel that wasVisible does not mark, so panels shown before the drag stay shown. For width 1000,
 * x=50 opens the left panel and x=150 may hide it.
 */
internal fun handleSidePanelsVisibility(
  position: Offset,
  rectangleWidth: Float,
  rectangleHeight: Float,
  window: FleetWindowLayoutEntity,
  pluginScope: PluginScope,
  wasVisible: WasVisible,
) {
  if (position.x < rectangleWidth * 0.2f) {
    val needToOpen: Boolean = position.x < rectangleWidth * 0.1f

    when {
      needToOpen && !window.leftPanel.visible -> {
        pluginScope.changeAsync {
          // The change runs later and asynchronously, so the window is checked again inside it
          // before its panel is written.
          if (window.exists()) {
            set(window.leftPanel, SplitPanelEntity.visibleAttr, true)
          }
        }
      }
      !needToOpen && !wasVisible.leftPanel && window.leftPanel.visible -> {
        pluginScope.changeAsync {
          if (window.exists()) {
            set(window.leftPanel, SplitPanelEntity.visibleAttr, false)
          }
        }
      }
    }
  }
  else if (position.x >= rectangleWidth * 0.8f) {
    val needToOpen: Boolean = position.x >= rectangleWidth * 0.9f

    when {
      needToOpen && !window.rightPanel.visible -> {
        pluginScope.changeAsync {
          if (window.exists()) {
            set(window.rightPanel, SplitPanelEntity.visibleAttr, true)
          }
        }
      }
      !needToOpen && !wasVisible.rightPanel && window.rightPanel.visible -> {
        pluginScope.changeAsync {
          if (window.exists()) {
            set(window.rightPanel, SplitPanelEntity.visibleAttr, false)
          }
        }
      }
    }
  }
  else if (position.y >= rectangleHeight * 0.8f) {
    val needToOpen: Boolean = position.y >= rectangleHeight * 0.9f

    when {
      needToOpen && !window.bottomPanel.visible -> {
        pluginScope.changeAsync {
          if (window.exists()) {
            set(window.bottomPanel, SplitPanelEntity.visibleAttr, true)
          }
        }
      }
      !needToOpen && !wasVisible.bottomPanel && window.bottomPanel.visible -> {
        pluginScope.changeAsync {
          if (window.exists()) {
            set(window.bottomPanel, SplitPanelEntity.visibleAttr, false)
          }
        }
      }
    }
  }
}
