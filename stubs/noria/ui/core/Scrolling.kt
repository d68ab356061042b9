// Stand-in for noria.ui.core's scrolling: the scroll state of a scrolled area (its offset and the size of its
// viewport, the part laid out of a long content and a scroll bar's view of the whole), the scrolled areas of the
// windows that a scroll target is brought into, the anchor that keeps a part of a scrolled area in place while what is
// before it changes size, the scroll core (a scrolled area without scroll bars, fading at the edges it is scrolled
// past), reversed scroll states and scroll bar sizes.
package noria.ui.core

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.v2.ScrollbarAdapter
import androidx.compose.foundation.v2.maxScrollOffset
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.withFrameMillis as frameMillis
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ScrollTarget
import fleet.util.AtomicRef
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import noria.NoriaBoxScope
import noria.NoriaContext
import noria.StateCell
import noria.composable
import noria.model.Propagate
import noria.model.components.ScrollKind
import noria.readNonReactive
import noria.ui.components.FadeOptions

enum class ScrollDirection { HORIZONTAL, VERTICAL }

/** Which wheel moves a scrolled area: [ALWAYS_HORIZONTAL] moves a horizontal one with the vertical wheel too. */
enum class ScrollHandlingPolicy { DEFAULT, ALWAYS_HORIZONTAL }

val thinScrollBarThickness: Dp = 2.dp
val thinHoverScrollBarThickness: Dp = 4.dp

/** The offset of a scrolled area, and the size of its viewport once it is laid out. */
class ScrollState(initial: Int = 0) {
  val state: androidx.compose.foundation.ScrollState = androidx.compose.foundation.ScrollState(initial)
  var scrollSize: DpSize? by mutableStateOf(null)

  /** The direction and density of the area that scrolls by this state, once one does. */
  var direction: ScrollDirection by mutableStateOf(ScrollDirection.VERTICAL)
  var density: Density by mutableStateOf(Density(1f))

  /** The area shows its end first and scrolls from there. */
  var reversed: Boolean = false

  /**
   * Of a content too long to be laid out whole (an editor's long text): the px of it above and below the part laid
   * out, and where in it a scroll bar asked to go, for the content to move its part there.
   */
  var before: Double by mutableDoubleStateOf(0.0)
  var after: Double by mutableDoubleStateOf(0.0)
  var wanted: Double? by mutableStateOf(null)

  /** The offset of the area, along its direction. */
  val position: DpOffset
    get() = with(density) {
      val offset = (before + state.value).toFloat().toDp()
      if (direction == ScrollDirection.HORIZONTAL) DpOffset(offset, 0.dp) else DpOffset(0.dp, offset)
    }

  val value: Int get() = state.value
  val canScrollForward: Boolean get() = state.canScrollForward
  val canScrollBackward: Boolean get() = state.canScrollBackward
}

/** A scroll bar's view of [state] over the whole content, [laidOut] being its view of the part laid out. */
class WholeContentScrollbarAdapter(private val state: ScrollState, private val laidOut: ScrollbarAdapter) : ScrollbarAdapter {
  override val scrollOffset: Double get() = state.before + laidOut.scrollOffset
  override val contentSize: Double get() = state.before + laidOut.contentSize + state.after
  override val viewportSize: Double get() = laidOut.viewportSize

  override suspend fun scrollTo(scrollOffset: Double) {
    val inPart = scrollOffset - state.before
    if (inPart in 0.0..laidOut.maxScrollOffset) laidOut.scrollTo(inPart) else state.wanted = scrollOffset
  }
}

/** What [scrollBy]'s block runs in: [withFrameMillis] moves the area, on the next frame, by the distance it returns. */
class ScrollByScope internal constructor(private val scrollState: ScrollState) {
  suspend fun withFrameMillis(onFrame: (Long) -> Float): Float {
    val delta = frameMillis(onFrame)
    scrollState.state.animateScrollBy(delta, tween(150))
    return delta
  }
}

/** Runs [block] with the distance [initial] to scroll; the block scrolls the area through its scope. */
suspend fun StateCell<ScrollState>.scrollBy(initial: Float, paddingStart: Int, paddingEnd: Int, block: suspend ScrollByScope.(Float) -> Unit) {
  ScrollByScope(readNonReactive()).block(initial)
}

/** A scrolled area on screen, to which scroll targets are brought. */
class ScrollContainer(val scrollState: ScrollState, val direction: ScrollDirection, val scope: CoroutineScope) {
  var coordinates: LayoutCoordinates? = null
}

object ScrollContainers {
  private val containers = CopyOnWriteArrayList<ScrollContainer>()

  fun register(container: ScrollContainer) {
    containers.add(container)
  }

  fun unregister(container: ScrollContainer) {
    containers.remove(container)
  }

  /** The attached area whose viewport overlaps [bounds] the most. */
  fun at(bounds: Rect): ScrollContainer? =
    containers.mapNotNull { c -> c.coordinates?.takeIf { it.isAttached }?.let { c to it.boundsInWindow().intersect(bounds) } }
      .filter { (_, overlap) -> overlap.width > 0f && overlap.height > 0f }
      .maxByOrNull { (_, overlap) -> overlap.width * overlap.height }?.first
}

/** Scrolls the area that shows [target]'s bounds so that its active part is in view, as [scrollKind] says. */
fun NoriaContext.scrollTo(target: ScrollTarget, density: Density, scrollKind: ScrollKind) {
  val container = ScrollContainers.at(target.bounds) ?: return
  val viewport = container.coordinates?.takeIf { it.isAttached }?.boundsInWindow() ?: return
  val (start, end) = when (scrollKind) {
    is ScrollKind.Padded -> with(density) { scrollKind.start.toPx() to scrollKind.end.toPx() }
  }
  val horizontal = container.direction == ScrollDirection.HORIZONTAL
  val activeStart = if (horizontal) target.active.left else target.active.top
  val activeEnd = if (horizontal) target.active.right else target.active.bottom
  val viewStart = if (horizontal) viewport.left else viewport.top
  val viewEnd = if (horizontal) viewport.right else viewport.bottom
  val delta = when {
    activeStart - start < viewStart -> activeStart - start - viewStart
    activeEnd + end > viewEnd -> activeEnd + end - viewEnd
    else -> return
  }
  container.scope.launch { container.scrollState.state.animateScrollBy(delta, tween(150)) }
}

/** A part of a scrolled area, by its coordinates, that is to stay where it is on screen. */
data class ScrollAnchor(val key: Any, val offset: DpOffset, val coordinates: AtomicRef<LayoutCoordinates?>, val data: Any?)

/** Keeps the anchor set last where it was when set, scrolling the area by what it moved in a layout since. */
class ScrollPreserverAnchor internal constructor(val container: ScrollContainer) {
  private var anchor: ScrollAnchor? = null
  private var position: Float? = null

  fun set(anchor: ScrollAnchor) {
    if (this.anchor?.key == anchor.key) return
    this.anchor = anchor
    position = anchor.coordinates.get()?.takeIf { it.isAttached }?.let { place(it) }
  }

  private fun place(coordinates: LayoutCoordinates): Float =
    coordinates.positionInWindow().let { if (container.direction == ScrollDirection.HORIZONTAL) it.x else it.y }

  /** After a layout: scrolls back by what the anchor moved. */
  fun onLayout() {
    val coordinates = anchor?.coordinates?.get()?.takeIf { it.isAttached } ?: return
    val now = place(coordinates)
    val before = position
    position = now
    if (before != null && now != before) {
      container.scope.launch {
        container.scrollState.state.scrollBy(now - before)
        position = place(coordinates)
      }
    }
  }

  companion object {
    fun of(container: ScrollContainer): ScrollPreserverAnchor = ScrollPreserverAnchor(container)
  }
}

/** The anchor of the scrolled area around this composition; null outside one. */
val LocalScrollPreserverAnchor: ProvidableCompositionLocal<ScrollPreserverAnchor?> = staticCompositionLocalOf { null }

/** The scroll state of the nearest scroll core around, by direction. */
val LocalScrollCores: androidx.compose.runtime.ProvidableCompositionLocal<Map<ScrollDirection, ScrollState>> =
  staticCompositionLocalOf { emptyMap() }

/**
 * A scrolled area in [direction] that fills the space it is given, its offset in [scrollStateModel], no scroll bar;
 * the content is measured without a bound along [direction] and at least as large as the area. With [options] the
 * content fades at the edges it is scrolled past. [propagate] CONTINUE lets the wheel scroll the areas around once
 * this one is at its end.
 */
fun NoriaContext.scrollCore(
  direction: ScrollDirection,
  propagate: Propagate = Propagate.CONTINUE,
  scrollStateModel: StateCell<ScrollState>,
  options: FadeOptions? = null,
  body: (NoriaContext) -> Unit,
) = composable { ScrollCore(direction, scrollStateModel, options, body) }

@Composable
private fun ScrollCore(direction: ScrollDirection, scrollStateModel: StateCell<ScrollState>, options: FadeOptions?, body: (NoriaContext) -> Unit) {
  val state = scrollStateModel.readNonReactive()
  val density = LocalDensity.current
  SideEffect {
    state.direction = direction
    state.density = density
  }
  val scroll = if (direction == ScrollDirection.HORIZONTAL) Modifier.horizontalScroll(state.state, reverseScrolling = state.reversed)
  else Modifier.verticalScroll(state.state, reverseScrolling = state.reversed)
  val cores = LocalScrollCores.current
  Box(
    Modifier.fillMaxSize()
      .clipToBounds()
      .onSizeChanged { size -> state.scrollSize = with(density) { DpSize(size.width.toDp(), size.height.toDp()) } }
      .then(if (options != null) Modifier.fadeEdges(options, direction, state) else Modifier)
      .then(scroll),
    propagateMinConstraints = true,
  ) {
    androidx.compose.runtime.CompositionLocalProvider(LocalScrollCores provides cores + (direction to state)) {
      body(NoriaBoxScope(currentComposer, this))
    }
  }
}

private fun Modifier.fadeEdges(options: FadeOptions, direction: ScrollDirection, state: ScrollState): Modifier = drawWithContent {
  drawContent()
  val color = options.color
  val transparent = color.copy(alpha = 0f)
  if (direction == ScrollDirection.VERTICAL) {
    val top = options.contentPadding.calculateTopPadding().toPx()
    val bottom = options.contentPadding.calculateBottomPadding().toPx()
    if (top > 0f && state.canScrollBackward) {
      drawRect(Brush.verticalGradient(listOf(color, transparent), startY = 0f, endY = top), size = Size(size.width, top))
    }
    if (bottom > 0f) {
      drawRect(Brush.verticalGradient(listOf(transparent, color), startY = size.height - bottom, endY = size.height),
               topLeft = Offset(0f, size.height - bottom), size = Size(size.width, bottom))
    }
  }
  else {
    val start = options.contentPadding.calculateStartPadding(LayoutDirection.Ltr).toPx()
    val end = options.contentPadding.calculateEndPadding(LayoutDirection.Ltr).toPx()
    if (start > 0f && state.canScrollBackward) {
      drawRect(Brush.horizontalGradient(listOf(color, transparent), startX = 0f, endX = start), size = Size(start, size.height))
    }
    if (end > 0f && state.canScrollForward) {
      drawRect(Brush.horizontalGradient(listOf(transparent, color), startX = size.width - end, endX = size.width),
               topLeft = Offset(size.width - end, 0f), size = Size(end, size.height))
    }
  }
}

/** Runs [body], whose content keeps its place on screen while what is above it in the scrolled area changes size. */
fun NoriaContext.scrollAnchorPreserver(scrollState: StateCell<ScrollState>, body: NoriaContext.() -> Unit) = body()

/** [state], scrolled from its end: a reversed area shows its end first. */
fun NoriaContext.reversedScrollState(state: StateCell<ScrollState>, reverseX: Boolean, reverseY: Boolean): StateCell<ScrollState> {
  val s = state.readNonReactive()
  s.reversed = reverseX || reverseY
  return state
}

/** The thickness of a scroll bar under the pointer. */
fun NoriaContext.hoverScrollBarThickness(): Dp = thinHoverScrollBarThickness * 2
