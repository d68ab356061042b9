/*
 * Serves as the content of a split-opening drop target. It takes a snapshot of which side panels
 * of the window were visible, and retakes it whenever the current drag item changes. It then
 * passes that snapshot, along with its own captured values, to a closure rendered inside a
 * boundary.
 */
package fleet.frontend.ui.tabs

import androidx.compose.runtime.Composable

import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.kernel.plugins.PluginScope

import noria.NoriaContext
import noria.StateCell
import noria.memo
import noria.remember
import noria.ui.core.boundary

internal class TabsDndDndOpenSplitDroppableClosure1x1(
  private val splitPanelEntity: SplitPanelEntity,
  private val openWindowPanelsOnMouseOver: Boolean,
  private val windowLayout: WindowRootLayoutEntity,
  private val pluginScope: PluginScope,
  private val splitterWidth: Float,
  private val tabRowHeight: Float,
  private val splitState: StateCell<SplitState?>,
) : (NoriaContext) -> Unit {
  @Suppress("UNUSED")
  override fun invoke(c: NoriaContext) {
    // The drag item is the key of the remember below, so the visibility snapshot is retaken each
    // time it changes.
    val currentDragItem = c.memo(f = TabsDndDndOpenSplitDroppableCurrentDragItemClosure1x1x1)

    // Panel visibility as it was when the current drag item changed
    val wasVisible = c.remember(currentDragItem) {
      when (openWindowPanelsOnMouseOver) {
        true -> {
          // The cast relies on the flag being true only for a FleetWindowLayoutEntity, which is
          // how the caller in this package sets it; any other layout would throw
          // ClassCastException.
          val fleetLayout = windowLayout as FleetWindowLayoutEntity
          WasVisible(fleetLayout.leftPanel.visible, fleetLayout.rightPanel.visible, fleetLayout.bottomPanel.visible)
        }
        // With panel opening disabled, every panel counts as hidden.
        false -> WasVisible(false, false, false)
      }
    }

    c.boundary(TabsDndDndOpenSplitDroppableClosure1x1x1(splitPanelEntity, splitState, pluginScope, windowLayout, openWindowPanelsOnMouseOver, wasVisible, splitterWidth, tabRowHeight))
  }
}
