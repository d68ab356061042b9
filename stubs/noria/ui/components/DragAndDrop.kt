// Stand-in for noria.ui.components' in-app drag and drop: one in-process transfer at a time (the dragged data under
// typed keys and the pointer position on screen), the transfer state as a cell, and the drop targets that follow it.
package noria.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import fleet.util.openmap.BoundedOpenMap
import fleet.util.openmap.Key
import fleet.util.openmap.MutableBoundedOpenMap
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.composable
import noria.noriaContext

typealias DragAndDropData = MutableBoundedOpenMap<DragAndDropTransferState>

/** The domain of the dragged data's keys, and what the transfer is doing now. */
sealed interface DragAndDropTransferState {
  data object Idle : DragAndDropTransferState

  class Transfer(val data: DragAndDropData, val positionOnScreen: Offset) : DragAndDropTransferState
}

/** The in-process transfer: a drag source starts it, moves it with the pointer and drops or cancels it. */
object DragAndDropTransfer {
  private var current by mutableStateOf<DragAndDropTransferState>(DragAndDropTransferState.Idle)
  private val targets = ArrayList<DropTarget>()

  val state: State<DragAndDropTransferState> = object : State<DragAndDropTransferState> {
    override val value: DragAndDropTransferState get() = current
  }

  fun start(data: DragAndDropData, positionOnScreen: Offset) {
    cancel()
    current = DragAndDropTransferState.Transfer(data, positionOnScreen)
    update()
  }

  fun move(positionOnScreen: Offset) {
    val transfer = current as? DragAndDropTransferState.Transfer ?: return
    current = DragAndDropTransferState.Transfer(transfer.data, positionOnScreen)
    update()
  }

  /** Hands the data to the targets under the pointer, then ends the transfer. */
  fun drop() {
    val transfer = current as? DragAndDropTransferState.Transfer ?: return
    update()
    targets.filter { it.hovered }.asReversed().forEach { it.onDrop(transfer.data) }
    cancel()
  }

  fun cancel() {
    current = DragAndDropTransferState.Idle
    targets.filter { it.hovered }.forEach { it.exit() }
  }

  internal fun register(target: DropTarget) {
    targets.add(target)
    update()
  }

  internal fun unregister(target: DropTarget) {
    targets.remove(target)
  }

  private fun update() {
    val transfer = current as? DragAndDropTransferState.Transfer ?: return
    for (target in targets.toList()) {
      val coordinates = target.coordinates?.takeIf { it.isAttached }
      val local = coordinates?.screenToLocal(transfer.positionOnScreen)
      val size = coordinates?.size?.toSize()
      val inside = local != null && size != null && target.key in transfer.data.asMap() &&
                   local.x >= 0f && local.y >= 0f && local.x < size.width && local.y < size.height
      when {
        inside -> {
          target.hovered = true
          target.onDrag(transfer.data, local!!, size!!)
        }
        target.hovered -> target.exit()
      }
    }
  }
}

internal class DropTarget(
  var key: Key<*, DragAndDropTransferState>,
  var onDrag: (DragAndDropData, Offset, Size) -> Unit,
  var onDragExit: () -> Unit,
  var onDrop: (DragAndDropData) -> Unit,
) {
  var coordinates: LayoutCoordinates? = null
  var hovered by mutableStateOf(false)

  fun exit() {
    hovered = false
    onDragExit()
  }
}

/**
 * A drop target for transfers that carry a value under [key]: [onDrag] gets the data, the pointer relative to the
 * target and the target's size on every move over it, [onDragExit] runs when the pointer leaves or the transfer ends,
 * [onDrop] when the data is dropped over it. With [highlight] the target is outlined while a transfer is over it.
 */
fun NoriaContext.DragAndDropTransferTarget(
  onDrag: (data: DragAndDropData, pointerOffset: Offset, size: Size) -> Unit = { _, _, _ -> },
  onDragExit: () -> Unit = {},
  onDrop: (data: DragAndDropData) -> Unit = {},
  highlight: Boolean = true,
  key: Key<*, DragAndDropTransferState>,
  content: @Composable NoriaContext.() -> Unit,
) = composable { DropTargetBox(onDrag, onDragExit, onDrop, highlight, key, content) }

@Composable
private fun DropTargetBox(
  onDrag: (DragAndDropData, Offset, Size) -> Unit,
  onDragExit: () -> Unit,
  onDrop: (DragAndDropData) -> Unit,
  highlight: Boolean,
  key: Key<*, DragAndDropTransferState>,
  content: @Composable NoriaContext.() -> Unit,
) {
  val target = remember { DropTarget(key, onDrag, onDragExit, onDrop) }
  target.key = key
  target.onDrag = onDrag
  target.onDragExit = onDragExit
  target.onDrop = onDrop
  DisposableEffect(target) {
    DragAndDropTransfer.register(target)
    onDispose {
      DragAndDropTransfer.unregister(target)
      target.hovered = false
    }
  }
  val modifier = Modifier.onGloballyPositioned { target.coordinates = it }
  Box(if (highlight && target.hovered) modifier.border(2.dp, HighlightColor) else modifier) {
    noriaContext().content()
  }
}

private val HighlightColor = Color(0xFF3574F0)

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
