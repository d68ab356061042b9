/*
 * Renders a split panel entity as a split view and registers that renderer. The split state is
 * held locally and keyed to the entity's last split ratio. It is wrapped so that reads go to the
 * local cell and each update also queues an asynchronous change through the plugin scope. The
 * entity's layout picks the split direction, and an action context collector is created once and
 * attached to the entity. Everything is bundled into one content closure drawn inside the
 * tab-group drop target.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import fleet.compose.theme.ActionContextCollector
import fleet.frontend.IslandsLayoutKeys
import fleet.frontend.PanelsStyle
import fleet.frontend.SplitterWidth
import fleet.frontend.entityRenderer
import fleet.frontend.layout.SplitLayout
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.localPluginScope
import fleet.frontend.ui.tabs.dndSplitTabGroupDroppable
import fleet.kernel.plugins.ContributionScope

import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.state
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitState
import noria.ui.components.split.SplitViewOptions
import noria.ui.components.split.animatedSplitViewOptions

@Composable
internal fun NoriaContext.splitPanel(splitPanelEntity: SplitPanelEntity): Unit {
    val pluginScope = getCurrent(localPluginScope)
    val localState = state(splitPanelEntity.lastSplitRatio, init = SplitPanelViewSplitPanelLocalStateClosure(splitPanelEntity))
    // Wraps the local state so that every update is also handed to the plugin scope.
    val mainSplitsState: StateCell<SplitState> = remember(splitPanelEntity.lastSplitRatio) {
        object : StateCell<SplitState> {

            override fun ReadScope.read(): SplitState = read(localState)

            override fun update(f: (SplitState) -> SplitState) {
                localState.update(f)
                // The local update runs first, and the queued change receives the cell itself
                // rather than a value.
                pluginScope.changeAsync(SplitPanelViewSplitPanelMainSplitsStateUpdateClosure1x1x1(splitPanelEntity, localState))
            }
        }
    }
    // The when has no else branch, so it must cover every SplitLayout case.
    val direction: SplitDirection = when (splitPanelEntity.splitLayout) {
        SplitLayout.Horizontal -> SplitDirection.HORIZONTAL
        SplitLayout.Vertical -> SplitDirection.VERTICAL
    }
    val splitterWidth = islandSplitterWidth
    // Keyed on Unit, so the collector is built once and stays stable across recompositions. It is
    // returned at once, while its attachment to the entity only happens when the queued change
    // runs.
    val contextCollector: ActionContextCollector = remember(Unit) {
        val collector = ActionContextCollector()
        pluginScope.changeAsync {
            set(splitPanelEntity, SplitPanelEntity.actionContextCollectorAttr, collector)
        }
        collector
    }
    val content = SplitPanelViewSplitPanelClosure(splitPanelEntity, contextCollector, direction, mainSplitsState, pluginScope, splitterWidth)
    // The content closure is called with the droppable's receiver as its context.
    dndSplitTabGroupDroppable(splitPanelEntity) { content(this) }
}

/**
 * Binds the split panel renderer to SplitPanelEntity and registers the split actions alongside it.
 */
fun ContributionScope.splitPanelEntrypoint() {
    entityRenderer(SplitPanelEntity, SplitPanelViewSplitPanelEntrypointClosure)
    splitActions()
}
