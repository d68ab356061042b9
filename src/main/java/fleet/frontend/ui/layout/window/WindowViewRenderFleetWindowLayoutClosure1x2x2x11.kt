/*
 * Renders the right panel of a window split, mirroring the left-panel renderer with its own scope
 * ids and right-side values. A remembered nullable LayoutCoordinates state is written by the
 * onGloballyPositioned lambda whenever layout reports a position. The same state is exposed as
 * test data and passed to the content lambda. The content lambda makes the panel a drop target
 * with a border driven by showRightBorder. The remember call must run before the modifier is
 * built, because both the callback and the content need the same state instance.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned

import fleet.compose.foundation.focusBindingGroup
import fleet.compose.theme.markTestSubtree
import fleet.compose.theme.testData
import fleet.frontend.layout.FleetWindowLayoutEntity

import noria.ClosureContext
import noria.NoriaContext
import noria.impl.Runtime
import noria.remember
import noria.ui.withModifier
import noria.ui.components.split.SplitModel
import noria.ui.core.FocusNode

internal class WindowViewRenderFleetWindowLayoutClosure1x2x2x11(
  private val windowLayoutEntity: FleetWindowLayoutEntity,
  private val focusNode: FocusNode,
  private val showRightBorder: MutableState<Boolean>
) : (NoriaContext, SplitModel) -> Unit {
  public override fun invoke(renderWindowGrid: NoriaContext, it: SplitModel): Unit {
    Runtime.enterScope(renderWindowGrid, 1540)
    // Null until the first onGloballyPositioned callback runs, so code reading this state must
    // handle an unpositioned panel.
    val coordinates = renderWindowGrid.remember { mutableStateOf<LayoutCoordinates?>(null) }
    Runtime.exitScope(renderWindowGrid)
    Runtime.enterScope(renderWindowGrid, 1542)
    renderWindowGrid.withModifier(
      Modifier.focusBindingGroup(windowLayoutEntity.rightPanel.eid)
        .markTestSubtree(RightPanelSubtree)
        .onGloballyPositioned(Runtime.closure(arrayOf<Any?>(coordinates)) { it: LayoutCoordinates -> coordinates.value = it })
        .testData(PanelLayoutCoordinatesTestDataKey, coordinates)
        .testData(PanelFocusRefTestDataKey, focusNode)
        .testData(SplitPanelEntityTestDataKey, windowLayoutEntity.rightPanel),
      Runtime.closure(arrayOf<Any?>(showRightBorder, coordinates, windowLayoutEntity)) { withModifier: NoriaContext ->
        Runtime.enterScope(withModifier, 1541)
        // Receives the live coordinates state rather than a snapshot, so drop handling sees later
        // layout updates.
        withModifier.dndDroppableWithBorder(showRightBorder, coordinates, windowLayoutEntity.rightPanel)
        Runtime.exitScope(withModifier)
      }
    )
    Runtime.exitScope(renderWindowGrid)
  }
}
