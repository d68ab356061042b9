// Stand-in for fleet.compose.theme.layout's resizable box: a box whose edges can be dragged to change its proposed
// size (unset: the content's own size), a size that grows on both sides along the axes it is centred on.
package fleet.compose.theme.layout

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
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import fleet.compose.theme.Edge
import java.awt.Cursor
import java.util.EnumSet
import noria.NoriaBoxScope
import noria.NoriaContext
import noria.StateCell
import noria.composable
import noria.readNonReactive

/** A size proposed to a component; a null side is the content's own. */
data class ProposedSize(val width: Dp? = null, val height: Dp? = null)

/** The axes along which a resizable box is centred: dragging one edge changes its size on both sides. */
enum class GrowAxis { HORIZONTAL, VERTICAL }

private val minSide = 120.dp

/**
 * A box of the size in [size] (the content's own where unset) that dragging the [resizable] edges changes; along
 * [growAxis] the size changes by twice the drag (the box stays centred).
 */
fun NoriaContext.Resizable(
  modifier: Modifier = Modifier,
  size: StateCell<ProposedSize>,
  resizable: EnumSet<Edge>,
  growAxis: EnumSet<GrowAxis> = EnumSet.noneOf(GrowAxis::class.java),
  content: (BoxScope) -> Unit,
) = composable { ResizableBox(modifier, size, resizable, growAxis, content) }

@Composable
private fun ResizableBox(modifier: Modifier, size: StateCell<ProposedSize>, resizable: EnumSet<Edge>, growAxis: EnumSet<GrowAxis>,
                         content: (BoxScope) -> Unit) {
  val proposed = size.readNonReactive()
  val measured = remember { mutableStateOf(IntSize.Zero) }
  val density = LocalDensity.current
  Box(
    modifier
      .let { m -> proposed.width?.let { m.width(it) } ?: m }
      .let { m -> proposed.height?.let { m.height(it) } ?: m }
      .onSizeChanged { measured.value = it },
  ) {
    content(NoriaBoxScope(currentComposer, this))
    for (edge in resizable) {
      val horizontal = edge == Edge.Start || edge == Edge.End
      val sign = if (edge == Edge.Start || edge == Edge.Top) -1f else 1f
      val factor = if ((horizontal && GrowAxis.HORIZONTAL in growAxis) || (!horizontal && GrowAxis.VERTICAL in growAxis)) 2f else 1f
      val drag = rememberDraggableState { delta ->
        val d = with(density) { (delta * sign * factor).toDp() }
        size.update { p ->
          if (horizontal) p.copy(width = ((p.width ?: with(density) { measured.value.width.toDp() }) + d).coerceAtLeast(minSide))
          else p.copy(height = ((p.height ?: with(density) { measured.value.height.toDp() }) + d).coerceAtLeast(minSide))
        }
      }
      val alignment = when (edge) {
        Edge.Start -> Alignment.CenterStart
        Edge.End -> Alignment.CenterEnd
        Edge.Top -> Alignment.TopCenter
        Edge.Bottom -> Alignment.BottomCenter
      }
      Box(
        Modifier.align(alignment)
          .let { if (horizontal) it.width(4.dp).fillMaxHeight() else it.height(4.dp).fillMaxWidth() }
          .pointerHoverIcon(PointerIcon(Cursor(if (horizontal) Cursor.E_RESIZE_CURSOR else Cursor.S_RESIZE_CURSOR)))
          .draggable(drag, if (horizontal) Orientation.Horizontal else Orientation.Vertical)
      )
    }
  }
}
