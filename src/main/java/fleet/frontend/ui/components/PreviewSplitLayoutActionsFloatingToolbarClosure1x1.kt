/*
 * Adapts a hover state into a no-argument Boolean function that returns
 * layoutActionsFloatingToolbarIsHovered for that state.
 */
package fleet.frontend.ui.components

import androidx.compose.runtime.State

internal class PreviewSplitLayoutActionsFloatingToolbarClosure1x1(
    private val isHoveredState: State<Boolean>,
) : Function0<Boolean> {
    override fun invoke(): Boolean = layoutActionsFloatingToolbarIsHovered(isHoveredState)
}
