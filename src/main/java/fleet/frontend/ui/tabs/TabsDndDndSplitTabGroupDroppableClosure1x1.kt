/*
 * Builds the box content of a tab group that can be split by drag and drop. It adds an optional
 * drop target for opening a split, then the group's own content, then a full-size spacer painted
 * by a draw closure. The same splitState cell goes to both the drop target and the painter, which
 * links what is dropped to what is drawn.
 */
package fleet.frontend.ui.tabs

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind

import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.WindowPanel
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.layout.isInPanel
import fleet.frontend.ui.layout.window.LocalWindowLayoutEntity

import noria.NoriaContext
import noria.composable
import noria.StateCell
import noria.ui.core.boundary

internal class TabsDndDndSplitTabGroupDroppableClosure1x1(
  private val splitPanelEntity: SplitPanelEntity,
  private val splitState: StateCell<SplitState?>,
  private val builder: @Composable NoriaContext.() -> Unit,
) : (BoxScope) -> Unit {
  override fun invoke(boxScope: BoxScope) {
    // The cast expects the noria box scope implementation; any other BoxScope throws
    // ClassCastException.
    val boxScope = boxScope as noria.NoriaBoxScope
    val windowLayout = boxScope.getCurrent(LocalWindowLayoutEntity)
    // Only split panels attached directly to the window root get the drop target, sized to the
    // parent via matchParentSize. Opening panels on hover also requires a Fleet layout and a split
    // inside the main panel.
    if (splitPanelEntity.parent is WindowRootLayoutEntity) {
      boxScope.composable { boxScope.dndOpenSplitDroppable(
        with(boxScope) { Modifier.matchParentSize() },
        windowLayout,
        splitPanelEntity,
        openWindowPanelsOnMouseOver = windowLayout is FleetWindowLayoutEntity && splitPanelEntity.isInPanel(WindowPanel.Main),
        splitState = splitState
      ) }
    }

    boxScope.composable { boxScope.builder() }

    // Overlay tab group with background
    boxScope.boundary {
      // The theme colour is read during composition and captured by the draw closure together with
      // splitState.
      val background = getTheme().get(ThemeKeys.dragAndDropBackground)
      Spacer(Modifier
               .drawBehind(TabsDndDndSplitTabGroupDroppableClosure1x1x1x1(splitState, background))
               .fillMaxSize())
    }
  }
}
