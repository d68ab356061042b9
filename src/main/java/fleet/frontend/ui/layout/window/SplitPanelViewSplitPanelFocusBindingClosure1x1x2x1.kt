/*
 * Carries out a request to focus a child of a split panel inside a database change.
 */
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.takeIfExists

import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.show
import fleet.frontend.layout.window

internal class SplitPanelViewSplitPanelFocusBindingClosure1x1x2x1(
    private val key: Int?,
    private val splitPanelEntity: SplitPanelEntity,
) : (ChangeScope) -> Unit {
    /**
     * If the key does not resolve to a LayoutEntity, the let block is skipped and nothing is
     * shown. Otherwise a removed panel, or one without a window, falls back to the last focused
     * window for the show call.
     */
    override fun invoke(changeScope: ChangeScope) {
        (entity(key) as? LayoutEntity)?.let { childToFocus ->
            val splitPanelEntity = splitPanelEntity.takeIfExists()
            // Fall back to the last focused window when the panel is gone or detached
            val windowEntity = splitPanelEntity?.window() ?: lastFocusedWindow()
            changeScope.show(childToFocus, ShowOpts(focus = true, window = windowEntity))
        }
    }
}
