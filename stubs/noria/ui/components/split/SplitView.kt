// Stand-in for noria.ui.components.split's split view: two parts side by side (or one above the other) with a
// draggable splitter between them; one part keeps its length when the view resizes, parts can be hidden.
package noria.ui.components.split

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import noria.NoriaContext
import noria.StateCell
import noria.composable
import noria.noriaContext
import noria.readNonReactive
import java.awt.Cursor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** HORIZONTAL: the parts stand side by side; VERTICAL: one above the other. */
enum class SplitDirection { HORIZONTAL, VERTICAL }

enum class SplitPart { FIRST, SECOND }

/** How parts show and hide. */
class SplitAnimation(val spec: AnimationSpec<Float> = tween(durationMillis = 250))

sealed class StretchPolicy {
  abstract val animation: SplitAnimation?

  /** [part] keeps its length (at least [minLength]) when the view resizes; the other part, at least [otherMinLength], takes the rest. */
  class PartPreserve(
    val part: SplitPart,
    val minLength: Dp,
    val otherMinLength: Dp,
    override val animation: SplitAnimation? = null,
  ) : StretchPolicy()

  /**
   * The first part takes [ratio] of the view's length ([defaultRatio] when reset), each part at least [minRatio] of
   * it; [snap]: dragging the splitter past a tip hides a part.
   */
  class Ratio(
    val ratio: Float,
    val minRatio: Float = 0.1f,
    override val animation: SplitAnimation? = null,
    val defaultRatio: Float = ratio,
    val snap: Snap? = null,
  ) : StretchPolicy()

  sealed class Snap {
    /** A part of [trigger] snaps closed when dragged to less than [tip] of its length at [Ratio.defaultRatio]. */
    class Active(val tip: Float, val trigger: java.util.EnumSet<SplitPart>) : Snap()
  }
}

/** The splitter's width, how far beyond it the splitter can be grabbed, and the parts that are hidden. */
data class SplitViewOptions(
  val splitterWidth: Dp = 1.dp,
  val splitterHitBoxTolerance: Dp = 2.dp,
  val hiddenParts: Set<SplitPart> = emptySet(),
)

/** The options of a split view whose parts slide in and out: the slide itself comes from the stretch policy's animation. */
fun animatedSplitViewOptions(): SplitViewOptions = SplitViewOptions()

internal data class PartId(val part: SplitPart, val visible: Boolean)

private object SplitterId

/** Where the content of a split view puts its parts; a context of the split view's composition. */
class SplitContext internal constructor(composer: Composer) : NoriaContext(composer) {
  fun first(visible: Boolean = true, shape: Shape = RectangleShape, content: @Composable NoriaContext.() -> Unit) =
    composable { SplitPartBox(SplitPart.FIRST, visible, shape, content) }

  fun second(visible: Boolean = true, shape: Shape = RectangleShape, content: @Composable NoriaContext.() -> Unit) =
    composable { SplitPartBox(SplitPart.SECOND, visible, shape, content) }
}

@Composable
private fun SplitPartBox(part: SplitPart, visible: Boolean, shape: Shape, content: @Composable NoriaContext.() -> Unit) {
  Box(Modifier.layoutId(PartId(part, visible)).clip(shape), propagateMinConstraints = true) {
    if (visible) noriaContext().content()
  }
}

private class Laid(var total: Int = 0, var preserved: Int = 0)

/**
 * Splits the space in [direction] between the parts that [content] puts with `first {}` and `second {}`; the part of
 * [stretchPolicy] keeps the length in [state], which dragging the splitter changes.
 */
fun NoriaContext.partPreserveSplitView(
  direction: SplitDirection,
  stretchPolicy: StretchPolicy.PartPreserve,
  options: SplitViewOptions,
  state: StateCell<Dp>,
  modifier: Modifier = Modifier,
  content: @Composable SplitContext.(SplitModel) -> Unit,
) = composable { PartPreserveSplitView(direction, stretchPolicy, options, state, modifier, content) }

@Composable
private fun PartPreserveSplitView(
  direction: SplitDirection,
  stretchPolicy: StretchPolicy.PartPreserve,
  options: SplitViewOptions,
  state: StateCell<Dp>,
  modifier: Modifier,
  content: @Composable SplitContext.(SplitModel) -> Unit,
) {
  val horizontal = direction == SplitDirection.HORIZONTAL
  val preserved = stretchPolicy.part
  val model = remember(state, preserved, horizontal) {
    val alignment = when {
      preserved == SplitPart.FIRST -> if (horizontal) Alignment.CenterStart else Alignment.TopCenter
      else -> if (horizontal) Alignment.CenterEnd else Alignment.BottomCenter
    }
    SplitModel(state, alignment)
  }
  val hidden = options.hiddenParts
  model.visible.follow { preserved !in hidden }
  val spec = stretchPolicy.animation?.spec ?: snap()
  val firstShown = animateFloatAsState(if (SplitPart.FIRST in hidden) 0f else 1f, spec)
  val secondShown = animateFloatAsState(if (SplitPart.SECOND in hidden) 0f else 1f, spec)
  val density = LocalDensity.current
  val laid = remember { Laid() }
  val dragState = rememberDraggableState { delta ->
    with(density) {
      val change = if (preserved == SplitPart.FIRST) delta else -delta
      val upper = laid.total - options.splitterWidth.roundToPx() - stretchPolicy.otherMinLength.roundToPx()
      val next = (laid.preserved + change).roundToInt().coerceAtMost(upper).coerceAtLeast(stretchPolicy.minLength.roundToPx())
      laid.preserved = next
      state.update { next.toDp() }
    }
  }
  val cursor = PointerIcon(Cursor(if (horizontal) Cursor.E_RESIZE_CURSOR else Cursor.N_RESIZE_CURSOR))
  Layout(
    content = {
      SplitContext(currentComposer).content(model)
      Box(
        Modifier.layoutId(SplitterId)
          .pointerHoverIcon(cursor)
          .draggable(dragState, if (horizontal) Orientation.Horizontal else Orientation.Vertical)
      )
    },
    modifier = modifier.clipToBounds(),
  ) { measurables, constraints ->
    fun partOf(part: SplitPart): Measurable? = measurables.firstOrNull { (it.layoutId as? PartId)?.part == part }
    fun fraction(part: SplitPart, measurable: Measurable?): Float = when {
      measurable == null || (measurable.layoutId as PartId).visible.not() -> 0f
      part == SplitPart.FIRST -> firstShown.value
      else -> secondShown.value
    }

    val total = if (horizontal) constraints.maxWidth else constraints.maxHeight
    val cross = if (horizontal) constraints.maxHeight else constraints.maxWidth
    val other = if (preserved == SplitPart.FIRST) SplitPart.SECOND else SplitPart.FIRST
    val measurablesByPart = mapOf(preserved to partOf(preserved), other to partOf(other))
    val fp = fraction(preserved, measurablesByPart[preserved])
    val fo = fraction(other, measurablesByPart[other])

    val splitter = options.splitterWidth.roundToPx()
    val upper = total - splitter - stretchPolicy.otherMinLength.roundToPx()
    val p = model.length.roundToPx().coerceAtMost(upper).coerceAtLeast(min(stretchPolicy.minLength.roundToPx(), max(total - splitter, 0)))
    laid.total = total
    laid.preserved = p

    val baseOther = max(total - splitter - p, 0)
    val gap = (splitter * min(fp, fo)).roundToInt()
    val extents = when {
      fo >= 1f -> (p * fp).roundToInt().let { mapOf(preserved to it, other to max(total - it - gap, 0)) }
      fp >= 1f -> (baseOther * fo).roundToInt().let { mapOf(preserved to max(total - it - gap, 0), other to it) }
      else -> mapOf(preserved to (p * fp).roundToInt(), other to (baseOther * fo).roundToInt())
    }
    val bases = mapOf(preserved to p, other to baseOther)
    val fractions = mapOf(preserved to fp, other to fo)

    fun fixed(extent: Int) = if (horizontal) Constraints.fixed(extent, cross) else Constraints.fixed(cross, extent)

    // A part that hides keeps its size and slides out; the one that stays takes the space it leaves.
    val placed = SplitPart.entries.mapNotNull { part ->
      val measurable = measurablesByPart[part] ?: return@mapNotNull null
      val extent = extents.getValue(part)
      if (extent <= 0) return@mapNotNull null
      val hiding = fractions.getValue(part) < 1f
      val size = if (hiding) bases.getValue(part) else extent
      val position = if (part == SplitPart.FIRST) extent - size else total - extent
      Triple(measurable.measure(fixed(size)), position, part)
    }
    val splitterPlaceable = if (gap > 0 && fp >= 1f && fo >= 1f) {
      val hit = splitter + 2 * options.splitterHitBoxTolerance.roundToPx()
      val at = extents.getValue(SplitPart.FIRST) + splitter / 2 - hit / 2
      measurables.first { it.layoutId == SplitterId }.measure(fixed(hit)) to at
    }
    else null

    val width = if (horizontal) total else cross
    val height = if (horizontal) cross else total
    layout(width, height) {
      for ((placeable, position, _) in placed) {
        if (horizontal) placeable.place(position, 0) else placeable.place(0, position)
      }
      splitterPlaceable?.let { (placeable, at) -> if (horizontal) placeable.place(at, 0) else placeable.place(0, at) }
    }
  }
}
