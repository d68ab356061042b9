package fleet.frontend.ui.layout.window

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import com.jetbrains.rhizomedb.exists
import fleet.compose.theme.density
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.ui.tabs.splitRectangles
import fleet.frontend.ui.tabs.tabRowHeight
import noria.NoriaContext
import noria.ui.withModifier
import noria.ui.components.DragAndDropTransferTarget

// Drop target for dragged tabs over a split panel; the border is shown while the
// pointer is outside all of the panel's row rectangles.
@Composable
private fun NoriaContext.dndDroppableWithBorder(
    showBorder: MutableState<Boolean>,
    coordinates: State<LayoutCoordinates>,
    split: SplitPanelEntity,
) {
    val offset = remember { mutableStateOf(Offset.Zero) }
    val tabRowHeight = with(density) { tabRowHeight().toPx() }
    val splitterWidth = with(density) { islandSplitterWidth.toPx() }
    DragAndDropTransferTarget(
        onDrag = { data, pointerOffset, size ->
            if (split.exists()) {
                val (_, backgroundLayout) = split.splitRectangles(splitterWidth, size.width, size.height, tabRowHeight, data)
                showBorder.value = backgroundLayout.none { it.rect.contains(pointerOffset) }
                offset.value = pointerOffset
            }
        },
        onDragExit = {
            showBorder.value = false
        },
        onDrop = WindowViewDndDroppableWithBorderClosure3,
        highlight = false,
        key = DraggedTabEntityKey,
    ) {
        val modifier = if (showBorder.value) {
            Modifier.dndBorder(coordinates, offset)
        }
        else {
            Modifier
        }
        withModifier(modifier, WindowViewDndDroppableWithBorderClosure4x2(split))
    }
}
