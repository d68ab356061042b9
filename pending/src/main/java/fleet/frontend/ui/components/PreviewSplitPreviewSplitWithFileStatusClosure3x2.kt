package fleet.frontend.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import noria.StateCell

internal class PreviewSplitPreviewSplitWithFileStatusClosure3x2(
    private val fileStatusVisible: Boolean,
    private val mode: StateCell<PreviewSplitMode?>,
    private val selected: StateCell<Boolean>,
    private val expansion: MutableState<Boolean>,
) : @Composable BoxScope.() -> Unit {
    override fun invoke(p1: BoxScope) {
        p1.LayoutActionsFloatingToolbarContainer(
            fileStatusVisible = fileStatusVisible,
            mode = mode,
            selected = selected,
            expansion = expansion,
        )
    }
}
