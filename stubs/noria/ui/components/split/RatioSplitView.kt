// Stand-in for noria.ui.components.split's ratio split view: two parts that share the view's length at a ratio that
// dragging the splitter changes; a part that is not visible leaves the whole length to the other.
package noria.ui.components.split

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import noria.MutableStateCell
import noria.NoriaContext
import noria.StateCell
import noria.composable
import noria.readNonReactive
import java.awt.Cursor
import kotlin.math.max
import kotlin.math.roundToInt

/** Where the splitter of a ratio split view stands. */
sealed interface SplitState {
  /** The first part takes [ratio] of the length that the splitter leaves. */
  data class Ratio(val ratio: Float) : SplitState
}

/** The options of a split view whose splitter takes no room: it is only a grip between the parts. */
fun invisibleSplitViewOptions(): SplitViewOptions = SplitViewOptions(splitterWidth = 0.dp, splitterHitBoxTolerance = 3.dp)

private object RatioSplitterId

private class RatioLaid(var available: Int = 0)

/**
 * Splits the space in [direction] between the parts that [content] puts with `first {}` and `second {}`: the first
 * takes the ratio in [state] (at least [StretchPolicy.Ratio.minRatio] of the space, as the second), which dragging
 * the splitter changes. [content] gets the model of the first part.
 */
fun NoriaContext.splitView(
  direction: SplitDirection,
  stretchPolicy: StretchPolicy.Ratio,
  options: SplitViewOptions,
  state: StateCell<SplitState>,
  modifier: Modifier = Modifier,
  content: @Composable SplitContext.(SplitModel) -> Unit,
) = composable { RatioSplitView(direction, stretchPolicy, options, state, modifier, content) }

private fun StateCell<SplitState>.ratio(policy: StretchPolicy.Ratio): Float =
  ((readNonReactive() as? SplitState.Ratio)?.ratio ?: policy.ratio).coerceIn(policy.minRatio, 1f - policy.minRatio)

@Composable
private fun RatioSplitView(
  direction: SplitDirection,
  stretchPolicy: StretchPolicy.Ratio,
  options: SplitViewOptions,
  state: StateCell<SplitState>,
  modifier: Modifier,
  content: @Composable SplitContext.(SplitModel) -> Unit,
) {
  val horizontal = direction == SplitDirection.HORIZONTAL
  val density = LocalDensity.current
  val laid = remember { RatioLaid() }
  val firstLength = remember { MutableStateCell(mutableStateOf(0.dp)) }
  val model = remember(horizontal) { SplitModel(firstLength, if (horizontal) Alignment.CenterStart else Alignment.TopCenter) }
  val dragState = rememberDraggableState { delta ->
    if (laid.available > 0) {
      val ratio = state.ratio(stretchPolicy) + delta / laid.available
      state.update { SplitState.Ratio(ratio.coerceIn(stretchPolicy.minRatio, 1f - stretchPolicy.minRatio)) }
    }
  }
  val cursor = PointerIcon(Cursor(if (horizontal) Cursor.E_RESIZE_CURSOR else Cursor.N_RESIZE_CURSOR))
  Layout(
    content = {
      SplitContext(currentComposer).content(model)
      Box(
        Modifier.layoutId(RatioSplitterId)
          .pointerHoverIcon(cursor)
          .draggable(dragState, if (horizontal) Orientation.Horizontal else Orientation.Vertical)
      )
    },
    modifier = modifier.clipToBounds(),
  ) { measurables, constraints ->
    fun shown(part: SplitPart) = measurables.firstOrNull { (it.layoutId as? PartId)?.let { id -> id.part == part && id.visible } == true }
    val first = shown(SplitPart.FIRST)
    val second = shown(SplitPart.SECOND)
    val total = if (horizontal) constraints.maxWidth else constraints.maxHeight
    val cross = if (horizontal) constraints.maxHeight else constraints.maxWidth
    fun fixed(extent: Int) = if (horizontal) Constraints.fixed(extent, cross) else Constraints.fixed(cross, extent)

    val both = first != null && second != null
    val splitter = if (both) options.splitterWidth.roundToPx() else 0
    val available = max(total - splitter, 0)
    laid.available = available
    val firstExtent = when {
      both -> (available * state.ratio(stretchPolicy)).roundToInt()
      first != null -> total
      else -> 0
    }
    val secondExtent = if (second != null) max(total - firstExtent - splitter, 0) else 0
    with(density) { firstExtent.toDp() }.let { if (firstLength.state.value != it) firstLength.state.value = it }

    val firstPlaceable = first?.measure(fixed(firstExtent))
    val secondPlaceable = second?.measure(fixed(secondExtent))
    val hit = splitter + 2 * options.splitterHitBoxTolerance.roundToPx()
    val splitterPlaceable = if (both) measurables.first { it.layoutId == RatioSplitterId }.measure(fixed(hit)) else null
    val width = if (horizontal) total else cross
    val height = if (horizontal) cross else total
    layout(width, height) {
      fun place(placeable: androidx.compose.ui.layout.Placeable, at: Int) =
        if (horizontal) placeable.place(at, 0) else placeable.place(0, at)
      firstPlaceable?.let { place(it, 0) }
      secondPlaceable?.let { place(it, total - secondExtent) }
      splitterPlaceable?.let { place(it, firstExtent + splitter / 2 - hit / 2) }
    }
  }
}
