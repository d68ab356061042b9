/*
 * Carries a window's main panel size and splitter width, and when run in a change scope, writes
 * them onto that window entity.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

import fleet.frontend.layout.WindowEntity

internal class SplitPanelViewSplitPanelClosure1x2x2(private val window: WindowEntity, private val width: Dp, private val height: Dp, private val splitterWidth: Dp) : (ChangeScope) -> Unit {

    override operator fun invoke(changeScope: ChangeScope) {
        // Both writes are skipped when the window entity no longer exists.
        if (window.exists()) {
            window.mainPanelSize = DpSize(width, height)
            window.splitterWidth = splitterWidth
        }
    }
}
