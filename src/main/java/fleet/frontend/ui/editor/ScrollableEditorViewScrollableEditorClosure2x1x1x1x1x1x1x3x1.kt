/*
 * Draws the editor's horizontal scroll bar, padded so it starts after the gutter and stops before
 * the vertical scroll bar.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import noria.NoriaContext
import noria.StateCell
import noria.memo
import noria.ui.core.hoverScrollBarThickness
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.GutterLayout
import noria.ui.core.ScrollState
import noria.ui.withModifier

internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x1(
    private val gutterLayoutState: MutableState<GutterLayout?>,
    private val horizontalScrollState: StateCell<ScrollState>,
    private val editorDataState: State<EditorData>,
) : (NoriaContext) -> Unit {
    /**
     * The gutter layout must already be set, because the !! throws if gutterLayoutState holds
     * null. With a 40dp gutter the bar starts 41dp from the start edge; the end inset is the hover
     * scroll bar thickness plus the same 1dp.
     */
    override fun invoke(context: NoriaContext) {
        // Keep the horizontal scroll bar clear of the gutter and the vertical scroll bar
        context.withModifier(Modifier.padding(
            start = gutterLayoutState.value!!.width + 1.dp,
            end = context.hoverScrollBarThickness() + 1.dp
        )) {
            // Whether the bar is shown is computed through memo from editorDataState and passed to
            // horizontalScrollBar as a flag.
            val hasHorizontalScrollBar: Boolean =
                memo(ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x1x1x1(editorDataState))
            horizontalScrollBar(horizontalScrollState, hasHorizontalScrollBar)
        }
    }
}
