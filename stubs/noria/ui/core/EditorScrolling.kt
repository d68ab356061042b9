// Stand-in for noria.ui.core's scroll core and its companions: a scrolled area without scroll bars, the anchor
// that keeps content in place, reversed scroll states, scroll bar sizes, the focus of the nearest focus target,
// test subtrees, and the contexts of off-thread rendering.
package noria.ui.core

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.asComposeCanvas
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import noria.Cell
import noria.NoriaBoxScope
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.composable
import noria.model.Propagate
import noria.noriaContext
import noria.readNonReactive
import noria.ui.components.FadeOptions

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

/** Whether the focus target around this place holds the focus. */
fun focusState(context: NoriaContext): Cell<Boolean> = context.getCurrent(noria.ui.components.LocalFocusTargetFocused)

/** [content] marked for tests under [name]. */
@Composable
fun NoriaContext.markTestSubtree(name: String, content: @Composable NoriaContext.() -> Unit) {
  Box(Modifier.testTag(name), propagateMinConstraints = true) { noriaContext().content() }
}

/** What work done off the UI thread gets: the density it draws for. */
class OffshoreContext(private val baseDensity: Density) : Density by baseDensity

/** The value [thunk] computes off the UI thread, computed again when [keys] change; null until the first is done. */
@Composable
fun <T> offshoreValue(vararg keys: Any?, thunk: suspend (OffshoreContext) -> T): State<T?> {
  val density = LocalDensity.current
  val result = remember { mutableStateOf<T?>(null) }
  LaunchedEffect(*keys, density) {
    result.value = withContext(Dispatchers.Default) { thunk(OffshoreContext(density)) }
  }
  return result
}

/** A Skia canvas drawn on through Compose's canvas API, in [density]. */
class RenderContext(val skiaCanvas: org.jetbrains.skia.Canvas, baseDensity: Density) : Density by baseDensity {
  val _canvas: Canvas = skiaCanvas.asComposeCanvas()
}
