// Stand-in for noria.ui.components' scrolled areas: a scrolled area with its scroll bar (in composable code and for
// contexts), how scroll bars look and when they show, fade options and the fading of scrolled edges, and the vertical
// scroll adjusted to floating panels.
package noria.ui.components

import androidx.compose.foundation.HorizontalScrollbar
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.defaultScrollbarStyle
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import fleet.compose.theme.components.ScrollBarPosition
import kotlinx.coroutines.launch
import noria.ClosureContext
import noria.NoriaContext
import noria.StateCell
import noria.composable
import noria.noriaContext
import noria.readNonReactive
import noria.ui.core.LocalScrollPreserverAnchor
import noria.ui.core.ScrollContainer
import noria.ui.core.ScrollContainers
import noria.ui.core.ScrollDirection
import noria.ui.core.ScrollHandlingPolicy
import noria.ui.core.ScrollPreserverAnchor
import noria.ui.core.ScrollState
import noria.ui.core.thinHoverScrollBarThickness

/** How a scrolled area fades into [color] over [contentPadding] at the edges it is scrolled past. */
data class FadeOptions(val color: Color, val contentPadding: PaddingValues = PaddingValues())

enum class ScrollBarVisibility { ALWAYS_VISIBLE, VISIBLE_ON_HOVER, NEVER_VISIBLE }

/** How scroll bars look: a rectangular bar below the area, or a round one above it. */
enum class ScrollbarStyle { Rectangular, Round }

/**
 * A scrolled area in [direction] over [content], its offset in [scrollState], with a scroll bar of
 * [scrollBarExtent] unless [horizontalScrollBarVisibility] is NEVER_VISIBLE.
 */
fun NoriaContext.scroll(
  direction: ScrollDirection,
  policy: ScrollHandlingPolicy = ScrollHandlingPolicy.DEFAULT,
  horizontalScrollBarVisibility: ScrollBarVisibility = ScrollBarVisibility.VISIBLE_ON_HOVER,
  scrollBarExtent: Dp = thinHoverScrollBarThickness,
  scrollState: StateCell<ScrollState>,
  modifier: Modifier = Modifier,
  content: NoriaContext.() -> Unit,
) = composable {
  val thickness = if (horizontalScrollBarVisibility == ScrollBarVisibility.NEVER_VISIBLE) Dp(0f) else scrollBarExtent
  scroll(direction, policy, barThickness = thickness, hoverBarThickness = thickness, scrollState = scrollState, modifier = modifier) {
    noriaContext().content()
  }
}

/**
 * A scrolled area in [direction] over [content], its offset kept in [scrollState], with a thin scroll bar of
 * [barThickness] ([hoverBarThickness] under the pointer) at [scrollBarPosition] across it. Under
 * [ScrollHandlingPolicy.ALWAYS_HORIZONTAL] the vertical wheel scrolls a horizontal area too.
 */
@Composable
fun scroll(
  direction: ScrollDirection,
  handlingPolicy: ScrollHandlingPolicy = ScrollHandlingPolicy.DEFAULT,
  scrollBarPosition: ScrollBarPosition = ScrollBarPosition.End,
  barThickness: Dp,
  hoverBarThickness: Dp,
  scrollPadding: PaddingValues = PaddingValues(),
  scrollState: StateCell<ScrollState>,
  modifier: Modifier = Modifier,
  content: @Composable () -> Unit,
) {
  val state = scrollState.readNonReactive()
  val coroutineScope = rememberCoroutineScope()
  val density = LocalDensity.current
  val container = remember(state, direction) { ScrollContainer(state, direction, coroutineScope) }
  val anchor = remember(container) { ScrollPreserverAnchor.of(container) }
  DisposableEffect(container) {
    ScrollContainers.register(container)
    onDispose { ScrollContainers.unregister(container) }
  }
  val horizontal = direction == ScrollDirection.HORIZONTAL
  val wheel = if (horizontal && handlingPolicy == ScrollHandlingPolicy.ALWAYS_HORIZONTAL) {
    Modifier.onPointerEvent(PointerEventType.Scroll) { event ->
      val change = event.changes.firstOrNull() ?: return@onPointerEvent
      val dy = change.scrollDelta.y
      if (dy != 0f && change.scrollDelta.x == 0f) {
        coroutineScope.launch { state.state.scrollBy(dy * 40f) }
        change.consume()
      }
    }
  }
  else Modifier
  Box(
    modifier
      .onSizeChanged { size -> state.scrollSize = with(density) { DpSize(size.width.toDp(), size.height.toDp()) } }
      .onGloballyPositioned { container.coordinates = it }
      .then(wheel),
  ) {
    Box(
      Modifier.fillMaxSize()
        .then(if (horizontal) Modifier.horizontalScroll(state.state) else Modifier.verticalScroll(state.state))
        .onGloballyPositioned { anchor.onLayout() }
        .padding(scrollPadding),
      propagateMinConstraints = false,
    ) {
      CompositionLocalProvider(LocalScrollPreserverAnchor provides anchor) { content() }
    }
    val barStyle = defaultScrollbarStyle().copy(thickness = hoverBarThickness, unhoverColor = Color(0x33FFFFFF), hoverColor = Color(0x66FFFFFF))
    if (horizontal) {
      HorizontalScrollbar(
        rememberScrollbarAdapter(state.state),
        Modifier.align(if (scrollBarPosition == ScrollBarPosition.End) Alignment.BottomStart else Alignment.TopStart)
          .fillMaxWidth().height(hoverBarThickness),
        style = barStyle,
      )
    }
    else {
      VerticalScrollbar(
        rememberScrollbarAdapter(state.state),
        Modifier.align(if (scrollBarPosition == ScrollBarPosition.End) Alignment.TopEnd else Alignment.TopStart)
          .fillMaxHeight().width(hoverBarThickness),
        style = barStyle,
      )
    }
  }
}

/** The vertical scroll of an editor with floating panels at [panelsCoordinates]: the same state, kept as it is. */
fun NoriaContext.adjustVerticalScrollToPadding(
  panelsCoordinates: MutableState<LayoutCoordinates?>,
  scrollState: StateCell<ScrollState>,
): StateCell<ScrollState> = scrollState

@JvmName("adjustVerticalScrollToPaddingOf")
fun NoriaContext.adjustVerticalScrollToPadding(
  panelsCoordinates: MutableState<LayoutCoordinates>,
  scrollState: StateCell<ScrollState>,
): StateCell<ScrollState> = scrollState

private object FadeClosureContext : ClosureContext

/** Fades the content into [color] at an edge of the area it is scrolled past, over the padding on that side. */
fun ContentDrawScope.drawScrollFadeEdges(color: Color, padding: PaddingValues, scrollState: (ClosureContext) -> ScrollState) {
  val state = scrollState(FadeClosureContext)
  val direction = LocalLayoutDirectionLtr
  val start = padding.calculateLeftPadding(direction).toPx()
  val end = padding.calculateRightPadding(direction).toPx()
  if (state.canScrollBackward && start > 0f) {
    drawRect(Brush.horizontalGradient(listOf(color, color.copy(alpha = 0f)), startX = 0f, endX = start),
             size = size.copy(width = start))
  }
  if (state.canScrollForward && end > 0f) {
    drawRect(Brush.horizontalGradient(listOf(color.copy(alpha = 0f), color), startX = size.width - end, endX = size.width),
             topLeft = Offset(size.width - end, 0f), size = size.copy(width = end))
  }
}

private val LocalLayoutDirectionLtr = androidx.compose.ui.unit.LayoutDirection.Ltr
