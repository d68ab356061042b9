// Stand-in for noria.ui.components used by tab rows: the tab and scroll bar styles, clicks on a part of the
// composition, the drag and drop transfer state as a cell and drop targets that follow the transfer, and scrolled
// areas with their scroll bar and fading edges.
package noria.ui.components

import androidx.compose.foundation.HorizontalScrollbar
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.defaultScrollbarStyle
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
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
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import fleet.compose.theme.components.ScrollBarPosition
import fleet.util.openmap.BoundedOpenMap
import fleet.util.openmap.Key
import kotlinx.coroutines.launch
import noria.ClosureContext
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.composable
import noria.model.Propagate
import noria.noriaContext
import noria.readNonReactive
import noria.ui.core.LocalScrollPreserverAnchor
import noria.ui.core.ScrollContainer
import noria.ui.core.ScrollContainers
import noria.ui.core.ScrollDirection
import noria.ui.core.ScrollHandlingPolicy
import noria.ui.core.ScrollPreserverAnchor
import noria.ui.core.ScrollState

/** How tab headers look: the old flat tabs, or one of the newer rounded ones. */
enum class TabsStyle { Old, New, NewDynamic, NewOverlay }

/** How scroll bars look: a rectangular bar below the area, or a round one above it. */
enum class ScrollbarStyle { Rectangular, Round }

/**
 * Runs [onClick] when [content] is clicked. With [Propagate.CONTINUE] the click goes on to the handlers under the
 * pointer as if this one did not see it; with [Propagate.STOP] it is taken.
 */
fun NoriaContext.clickable(onClick: () -> Unit, propagate: Propagate = Propagate.STOP, content: NoriaContext.() -> Unit) = composable {
  val currentOnClick by rememberUpdatedState(onClick)
  Box(Modifier.pointerInput(propagate) {
    awaitEachGesture {
      awaitFirstDown(requireUnconsumed = propagate == Propagate.STOP)
      val up = waitForUpOrCancellation()
      if (up != null) {
        if (propagate == Propagate.STOP) up.consume()
        currentOnClick()
      }
    }
  }, propagateMinConstraints = true) {
    noriaContext().content()
  }
}

private object TransferStateCell : StateCell<DragAndDropTransferState> {
  override fun ReadScope.read(): DragAndDropTransferState = DragAndDropTransfer.state.value
  override fun update(f: (DragAndDropTransferState) -> DragAndDropTransferState) {
    when (val next = f(DragAndDropTransfer.state.value)) {
      DragAndDropTransferState.Idle -> DragAndDropTransfer.cancel()
      is DragAndDropTransferState.Transfer -> DragAndDropTransfer.start(next.data, next.positionOnScreen)
    }
  }
}

/** The in-process drag and drop transfer, as a cell. */
val LocalDragAndDropTransferState: ProvidableCompositionLocal<StateCell<DragAndDropTransferState>> =
  staticCompositionLocalOf { TransferStateCell }

/**
 * A drop target for transfers that carry a value under [key]: [isTransferActive] runs when such a transfer comes
 * over it, [onTransferUpdate] on every move over it with the pointer relative to it and its size,
 * [onTransferLeave] when the transfer leaves it or ends, [onTransferComplete] when the data is dropped over it.
 */
fun NoriaContext.DragAndDropTransferTarget(
  isTransferActive: () -> Unit,
  onTransferUpdate: (BoundedOpenMap<DragAndDropTransferState, Any>, Offset, IntSize) -> Unit,
  onTransferLeave: () -> Unit,
  onTransferComplete: (BoundedOpenMap<DragAndDropTransferState, Any>) -> Unit,
  close: Boolean = false,
  key: Key<*, DragAndDropTransferState>,
  content: @Composable NoriaContext.() -> Unit,
) {
  val over = booleanArrayOf(false)
  DragAndDropTransferTarget(
    onDrag = { data, position, size ->
      if (!over[0]) {
        over[0] = true
        isTransferActive()
      }
      onTransferUpdate(data, position, IntSize(size.width.toInt(), size.height.toInt()))
    },
    onDragExit = {
      over[0] = false
      onTransferLeave()
    },
    onDrop = { data ->
      over[0] = false
      onTransferComplete(data)
      if (close) DragAndDropTransfer.cancel()
    },
    highlight = false,
    key = key,
    content = content,
  )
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
