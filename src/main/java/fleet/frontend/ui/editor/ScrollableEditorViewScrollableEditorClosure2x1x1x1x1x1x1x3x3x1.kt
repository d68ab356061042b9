/*
 * Renders the search panel and the run/debug panel, each only when given, in a right-aligned
 * column. The column's on-screen position is recorded into searchAndDebugPanelsCoordinates, and a
 * disposable effect is registered over that same state.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp

import fleet.compose.foundation.focusBindingGroup
import fleet.frontend.editor.EditorLayoutFocusPlace

import androidx.compose.runtime.currentComposer
import noria.NoriaColumnScope
import noria.NoriaContext
import noria.composable
import noria.ui.core.boundary
import noria.ui.withModifier

internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x3x1(
    private val searchAndDebugPanelsCoordinates: MutableState<LayoutCoordinates?>,
    private val searchPanelView: (NoriaContext.() -> Unit)?,
    private val runDebugPanelView: (NoriaContext.() -> Unit)?,
) : (NoriaContext) -> Unit {
    override fun invoke(context: NoriaContext) {
        // Items sit 6dp apart and 12dp in from the end. With both panels present, the column holds
        // a spacer, the two panels and another spacer, so the 6dp gap appears three times and each
        // spacer adds 2dp. With neither panel, it holds only the bottom 2dp spacer.
        context.composable { Column(
            modifier = Modifier
                .onGloballyPositioned(
                    ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x3x1x1(searchAndDebugPanelsCoordinates)
                )
                .padding(end = 12.dp),
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) { NoriaColumnScope(currentComposer, this).run {
            // The top spacer belongs to the search panel, so it is dropped along with it.
            if (searchPanelView != null) {
                Spacer(Modifier.height(2.dp))
                // Each panel is placed in its own focus binding group and wrapped in a boundary.
                withModifier(Modifier.focusBindingGroup(EditorLayoutFocusPlace.SearchPanel)) {
                    boundary(ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x3x1x2x1x1(searchPanelView))
                }
            }
            if (runDebugPanelView != null) {
                withModifier(Modifier.focusBindingGroup(EditorLayoutFocusPlace.DebugPanel)) {
                    boundary(ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x3x1x2x2x1(runDebugPanelView))
                }
            }
            Spacer(Modifier.height(2.dp))
        } } }
        // Keyed on Unit, the effect is not restarted by recomposition. It is set up once when this
        // enters composition and disposed when it leaves.
        context.DisposableEffect(
            Unit,
            ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x3x1x3(searchAndDebugPanelsCoordinates)
        )
    }
}
