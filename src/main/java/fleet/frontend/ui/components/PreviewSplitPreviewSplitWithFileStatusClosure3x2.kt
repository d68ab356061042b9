/*
 * Puts the layout actions floating toolbar into a box. It composes
 * LayoutActionsFloatingToolbarContainer with the stored file-status visibility, the mode and
 * selection cells, and the expansion state.
 */
package fleet.frontend.ui.components

import androidx.compose.foundation.layout.BoxScope
import noria.NoriaContext
import noria.composable
import androidx.compose.runtime.MutableState
import noria.StateCell

internal class PreviewSplitPreviewSplitWithFileStatusClosure3x2(
    private val fileStatusVisible: Boolean,
    private val mode: StateCell<PreviewSplitMode>,
    private val selected: StateCell<Boolean>,
    private val expansion: MutableState<Boolean>,
) : (BoxScope) -> Unit {
    override fun invoke(box: BoxScope) {
        // The box scope received must also be a NoriaContext, or this cast throws.
        val context = box as NoriaContext
        context.composable { context.LayoutActionsFloatingToolbarContainer(
            fileStatusVisible = fileStatusVisible,
            layoutState = mode,
            selectedState = selected,
            expansionState = expansion,
        ) }
    }
}
