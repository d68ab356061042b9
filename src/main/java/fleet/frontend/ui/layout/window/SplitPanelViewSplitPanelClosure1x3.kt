/*
 * Composes the two sides of a split panel. The first child entity always fills the first side, and
 * the second side is shown only when a second child exists. Each child is rendered as a panel
 * inside a box that groups focus bindings by the child's id. The box sits between enterScope and
 * exitScope calls keyed by that id.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import fleet.compose.foundation.focusBindingGroup
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.navigation.RenderLocation
import fleet.frontend.renderEntity

import noria.impl.enterScope
import noria.impl.exitScope
import noria.ui.components.split.SplitContext
import noria.ui.components.split.SplitModel

internal class SplitPanelViewSplitPanelClosure1x3(private val splitPanelEntity: SplitPanelEntity) {
    @Composable
    operator fun invoke(splitView: SplitContext, splitModel: SplitModel) {
        // Indexing at 0 assumes the panel has at least one child, and children past the second are
        // not rendered.
        val first = splitPanelEntity.splits[0]
        val second = splitPanelEntity.splits.getOrNull(1)
        splitView.first(shape = splitView.islandSplitPanelShape) {
            // Keyed scope per entity so the state follows the rendered entity
            enterScope(first.eid)
            Box(Modifier.focusBindingGroup(first.eid), propagateMinConstraints = true) {
                renderEntity(first, RenderLocation.Panel)
            }
            // Closes the scope opened for this child, so the two calls must stay paired.
            exitScope()
        }
        // The flag tells the split whether a second side exists; with one child the lambda renders
        // nothing.
        splitView.second(second != null, splitView.islandSplitPanelShape) {
            second?.let { second ->
                enterScope(second.eid)
                Box(Modifier.focusBindingGroup(second.eid), propagateMinConstraints = true) {
                    renderEntity(second, RenderLocation.Panel)
                }
                exitScope()
            }
        }
    }
}
