/*
 * Renders a split panel entity as a split view in the given direction, starting from the entity's
 * stored split ratio. The split state lives in the caller-supplied mainSplitsState cell. The
 * modifier chain attaches focus data and a focus binding built from the entity and plugin scope,
 * and registers the action context collector. It also handles size changes through a closure that
 * receives the splitter width. Child content comes from a separate closure built on the same
 * entity.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged

import fleet.compose.foundation.FocusBinding
import fleet.compose.foundation.focusBinding
import fleet.compose.foundation.focusData
import fleet.compose.theme.actionContextCollector
import fleet.compose.theme.ActionContextCollector
import fleet.frontend.layout.SplitPanelEntity
import fleet.kernel.plugins.PluginScope

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import noria.NoriaContext
import noria.StateCell
import noria.remember
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitState
import noria.ui.components.split.splitView
import noria.ui.components.split.StretchPolicy

internal class SplitPanelViewSplitPanelClosure(private val splitPanelEntity: SplitPanelEntity, private val contextCollector: ActionContextCollector, private val direction: SplitDirection, private val mainSplitsState: StateCell<SplitState>, private val pluginScope: PluginScope, private val splitterWidth: Dp) {
  @Composable
  operator fun invoke(noriaContext: NoriaContext) {
    with(noriaContext) {
      // Kept with remember so one binding object survives recomposition instead of being rebuilt
      // on each pass; both of its closures are built from the same entity.
      val focusBinding = remember {
        FocusBinding(SplitPanelViewSplitPanelFocusBindingClosure1x1x1(splitPanelEntity), SplitPanelViewSplitPanelFocusBindingClosure1x1x2(pluginScope, splitPanelEntity))
      }
      val splitViewOptions = islandSplitViewOptions()
      // Without a stored ratio the panel starts split in half
      splitView(direction, StretchPolicy.Ratio(splitPanelEntity.lastSplitRatio ?: 0.5f, 0.1f), splitViewOptions, mainSplitsState, Modifier.focusData(SplitPanelViewSplitPanelClosure1x1(splitPanelEntity)).focusBinding(focusBinding).actionContextCollector(contextCollector).onSizeChanged(SplitPanelViewSplitPanelClosure1x2(splitPanelEntity, noriaContext, pluginScope, splitterWidth))) { SplitPanelViewSplitPanelClosure1x3(splitPanelEntity)(this, it) }
    }
  }
}
