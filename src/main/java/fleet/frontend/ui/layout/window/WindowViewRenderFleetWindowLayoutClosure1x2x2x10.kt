/*
 * Renders the left panel of a window split. It first remembers a nullable LayoutCoordinates state
 * in its own scope, then wraps the panel in a modifier chain that binds focus to the left panel's
 * eid, marks the left test subtree, reports layout positioning and attaches test data. The single
 * coordinates state is shared by the positioning callback, the test data and the content closure,
 * so all three see the same object.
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

import noria.NoriaContext
import noria.impl.Runtime
import noria.remember
import noria.ui.withModifier
import noria.ui.components.split.SplitModel
import noria.ui.core.FocusNode

internal class WindowViewRenderFleetWindowLayoutClosure1x2x2x10(
  private val windowLayoutEntity: FleetWindowLayoutEntity,
  private val focusNode: FocusNode,
  private val showLeftBorder: MutableState<Boolean>
) : (NoriaContext, SplitModel) -> Unit {
  public override fun invoke(renderWindowGrid: NoriaContext, it: SplitModel): Unit {
    Runtime.enterScope(renderWindowGrid, 1537)
    // The state starts as null, so nothing holding it has coordinates until the first positioning
    // callback writes them.
    val coordinates = renderWindowGrid.remember { mutableStateOf<LayoutCoordinates?>(null) }
    Runtime.exitScope(renderWindowGrid)
    Runtime.enterScope(renderWindowGrid, 1539)
    // Each Runtime.closure receives an array of exactly the values its closure object captures.
    renderWindowGrid.withModifier(
      Modifier.focusBindingGroup(windowLayoutEntity.leftPanel.eid)
        .markTestSubtree(LeftPanelSubtree)
        .onGloballyPositioned(Runtime.closure(arrayOf<Any?>(coordinates), WindowViewRenderFleetWindowLayoutClosure1x2x2x10x1(coordinates)))
        .testData(PanelLayoutCoordinatesTestDataKey, coordinates)
        .testData(PanelFocusRefTestDataKey, focusNode)
        .testData(SplitPanelEntityTestDataKey, windowLayoutEntity.leftPanel),
      Runtime.closure(arrayOf<Any?>(showLeftBorder, coordinates, windowLayoutEntity),
        WindowViewRenderFleetWindowLayoutClosure1x2x2x10x2(showLeftBorder, coordinates, windowLayoutEntity))
    )
    Runtime.exitScope(renderWindowGrid)
  }
}
