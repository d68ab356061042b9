// Stand-in for noria.ui.core's scrolling: the scroll state of a scrolled area (its offset and the size of its
// viewport, the part laid out of a long content and a scroll bar's view of the whole), the scrolled areas of the windows that a scroll target is brought into, and the anchor that keeps
// a part of a scrolled area in place while what is before it changes size.
package noria.ui.core

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.foundation.v2.ScrollbarAdapter
import androidx.compose.foundation.v2.maxScrollOffset
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.withFrameMillis as frameMillis
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ScrollTarget
import fleet.util.AtomicRef
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.StateCell
import noria.model.components.ScrollKind
import noria.readNonReactive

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
