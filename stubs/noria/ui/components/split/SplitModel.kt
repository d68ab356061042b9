// Stand-in for noria.ui.components.split's split models: the length and visibility of a resizable part (a window's
// side panel), the transition that shows and hides it, and the draggable divider that changes its length.
package noria.ui.components.split

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import noria.MutableStateCell
import noria.StateCell
import noria.readNonReactive
import noria.set
import java.awt.Cursor
import kotlin.math.roundToInt

/** Which size of a part its length is. */
enum class SplitDimension { WIDTH, HEIGHT }

/** ROW: the divider stands between parts of a row and is dragged sideways; COLUMN: between parts of a column. */
enum class SplitterOrientation { ROW, COLUMN }

/** The side of the divider line its grip lies on. */
enum class DragEdge { Start, Stop }

class SplitVisibility internal constructor() {
  private var source: () -> Boolean = { true }

  val value: Boolean get() = source()

  /** The part is visible while [cell] holds true. */
  fun applyState(cell: StateCell<Boolean>) {
    source = { cell.readNonReactive() }
  }

  internal fun follow(f: () -> Boolean) {
    source = f
  }
}

/** A resizable part: its [length] while shown, its visibility and, once attached, the transition between the two. */
class SplitModel internal constructor(
  private val lengthCell: StateCell<Dp>,
  val alignment: Alignment,
  private val startLength: Dp? = null,
) {
  var length: Dp
    get() = lengthCell.readNonReactive()
    set(value) = lengthCell.set(value)

  val visible: SplitVisibility = SplitVisibility()

  var dimension: SplitDimension =
    if (alignment.align(IntSize.Zero, IntSize(2, 2), LayoutDirection.Ltr).y != 1) SplitDimension.HEIGHT else SplitDimension.WIDTH
    internal set

  /** True while the divider of this part is being dragged. */
  var dragging: Boolean by mutableStateOf(false)
    internal set

  private var lengthAttached = false
  private var transition: Animatable<Dp, AnimationVector1D>? = null
  private var settledAt: Boolean? by mutableStateOf(null)

  /** Lay the part out with the transition's length while it shows or hides. */
  fun attachLengthToTransition() {
    lengthAttached = true
  }

  /** The length the part takes now: [length] when shown, nothing when hidden, the transition's value in between. */
  val currentLength: Dp
    get() {
      val t = transition
      if (lengthAttached && t != null) {
        val settled = settledAt
        return if (t.isRunning || settled == null) t.value else targetLength(settled)
      }
      return if (visible.value) length else 0.dp
    }

  internal fun targetLength(shown: Boolean): Dp = if (shown) length else 0.dp

  internal fun transition(shown: Boolean): Animatable<Dp, AnimationVector1D> = transition ?: run {
    if (startLength == null) settledAt = shown
    Animatable(startLength ?: targetLength(shown), Dp.VectorConverter).also { transition = it }
  }

  internal suspend fun runTransition(shown: Boolean, outDecay: AnimationSpec<Dp>, inDecay: Easing) {
    val t = transition ?: return
    val settled = settledAt
    if (settled == shown) return
    if (settled != null) t.snapTo(targetLength(settled))
    settledAt = null
    t.animateTo(targetLength(shown), if (shown) outDecay else tween(durationMillis = HideMillis, easing = inDecay))
    settledAt = shown
  }
}

/** A model for parts that have no length of their own. */
val emptySplitModel: SplitModel = SplitModel(MutableStateCell(mutableStateOf(0.dp)), Alignment.TopStart)

private class LastModel(var model: SplitModel? = null, var given: Dp? = null)

/**
 * Lays out a part of [length] at [alignment] in this box, the other size filling the box, and composes [content] in it
 * with the part's model. A new [key] makes a new model, which starts from the length the previous one had on screen and
 * keeps the length it was dragged to; a new [length] replaces the dragged one.
 */
@Composable
fun <T> BoxScope.withSplitModel(length: Dp, alignment: Alignment, key: Any?, content: @Composable (SplitModel) -> T): T {
  val last = remember { LastModel() }
  return androidx.compose.runtime.key(key) {
    val model = remember {
      val previous = last.model
      val start = if (previous != null && last.given == length) previous.length else length
      SplitModel(MutableStateCell(mutableStateOf(start)), alignment, previous?.currentLength)
    }
    SideEffect {
      if (last.model === model && last.given != length) model.length = length
      last.model = model
      last.given = length
    }
    var result: Any? = null
    Box(Modifier.align(alignment).splitPart(model), propagateMinConstraints = true) {
      result = content(model)
    }
    @Suppress("UNCHECKED_CAST")
    result as T
  }
}

private fun Modifier.splitPart(model: SplitModel): Modifier = clipToBounds().layout { measurable, constraints ->
  val width = model.dimension == SplitDimension.WIDTH
  val bound = if (width) constraints.maxWidth else constraints.maxHeight
  val full = model.length.roundToPx().coerceIn(0, bound)
  val current = model.currentLength.roundToPx().coerceIn(0, full)
  val placeable = measurable.measure(
    if (width) Constraints(full, full, constraints.maxHeight, constraints.maxHeight)
    else Constraints(constraints.maxWidth, constraints.maxWidth, full, full)
  )
  val size = if (width) IntSize(current, placeable.height) else IntSize(placeable.width, current)
  layout(size.width, size.height) {
    if (current > 0) placeable.place(model.alignment.align(IntSize(placeable.width, placeable.height), size, layoutDirection))
  }
}

/**
 * Shows and hides the part of [splitModel] as [state] turns: it comes out with [outDecay] and goes in with a tween of
 * [inDecay]; [onFinished] runs when a transition ends.
 */
@Composable
fun attachSplitModelToTransition(
  splitModel: SplitModel,
  state: StateCell<Boolean>,
  dimension: SplitDimension,
  outDecay: AnimationSpec<Dp>,
  inDecay: Easing,
  onFinished: () -> Unit,
) {
  splitModel.dimension = dimension
  val shown = state.readNonReactive()
  splitModel.transition(shown)
  val finished by rememberUpdatedState(onFinished)
  LaunchedEffect(splitModel, shown) {
    splitModel.runTransition(shown, outDecay, inDecay)
    finished()
  }
}

private const val HideMillis = 200

/** Ends a divider drag that a part hidden meanwhile still holds. */
fun possiblyClearDropSplitter(splitModel: SplitModel) {
  if (!splitModel.visible.value) splitModel.dragging = false
}

/**
 * The divider on the inner edge of the part of [model] in this box: a line with a grip on its [dragEdge] side that
 * changes the part's length when dragged. Without a model there is no edge to stand on and nothing is shown.
 */
@Composable
fun BoxScope.DividerWithDraggableSplitter(
  model: SplitModel?,
  orientation: SplitterOrientation,
  offset: Offset = Offset.Zero,
  dragEdge: DragEdge = DragEdge.Stop,
) {
  if (model == null) return
  val density = LocalDensity.current
  val layoutDirection = LocalLayoutDirection.current
  val row = orientation == SplitterOrientation.ROW
  val atEnd = model.alignment.align(IntSize.Zero, IntSize(2, 2), layoutDirection).let { if (row) it.x else it.y } > 1
  val extent = remember { intArrayOf(0) }
  val dragState = rememberDraggableState { delta ->
    val change = with(density) { delta.toDp() }
    val max = with(density) { extent[0].toDp() } - MinPartLength
    model.length = (model.length + if (atEnd) -change else change).coerceIn(MinPartLength, max.coerceAtLeast(MinPartLength))
  }
  val cursor = PointerIcon(Cursor(if (row) Cursor.E_RESIZE_CURSOR else Cursor.N_RESIZE_CURSOR))
  Box(
    Modifier.matchParentSize()
      .layout { measurable, constraints ->
        val size = if (row) constraints.maxWidth else constraints.maxHeight
        extent[0] = size
        val grip = GripWidth.roundToPx()
        val current = model.currentLength.roundToPx()
        val edge = if (atEnd) size - current else current
        val start = if (dragEdge == DragEdge.Start) edge - grip else edge
        val placeable = measurable.measure(
          if (row) Constraints.fixed(grip, constraints.maxHeight) else Constraints.fixed(constraints.maxWidth, grip)
        )
        layout(constraints.maxWidth, constraints.maxHeight) {
          val shift = IntOffset(offset.x.roundToInt(), offset.y.roundToInt())
          placeable.place((if (row) IntOffset(start, 0) else IntOffset(0, start)) + shift)
        }
      }
      .pointerHoverIcon(cursor)
      .draggable(
        dragState,
        if (row) Orientation.Horizontal else Orientation.Vertical,
        onDragStarted = { model.dragging = true },
        onDragStopped = { model.dragging = false },
      )
  ) {
    val line = Modifier.align(
      when {
        row && dragEdge == DragEdge.Start -> Alignment.CenterEnd
        row -> Alignment.CenterStart
        dragEdge == DragEdge.Start -> Alignment.BottomCenter
        else -> Alignment.TopCenter
      }
    ).let { if (row) it.fillMaxHeight().width(1.dp) else it.fillMaxWidth().height(1.dp) }
    Box(line.background(if (model.dragging) DraggingLineColor else LineColor))
  }
}

private val MinPartLength = 64.dp
private val GripWidth = 8.dp
private val LineColor = Color(0x33808080)
private val DraggingLineColor = Color(0xFF3574F0)
