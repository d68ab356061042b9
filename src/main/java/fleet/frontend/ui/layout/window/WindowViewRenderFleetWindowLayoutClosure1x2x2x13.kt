/*
 * Renders the bottom panel of a window layout inside a modifier chain that groups focus under the
 * panel's entity id and tags the subtree for tests. One remembered coordinates state is handed to
 * the positioning callback, the test data and the content closure, so all three share the same
 * object.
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
import noria.remember
import noria.ui.withModifier
import noria.ui.components.split.SplitModel
import noria.ui.core.FocusNode

internal class WindowViewRenderFleetWindowLayoutClosure1x2x2x13(
  private val windowLayoutEntity: FleetWindowLayoutEntity,
  private val focusNode: FocusNode,
  private val showBottomBorder: MutableState<Boolean>
): (NoriaContext, SplitModel) -> Unit {
  override fun invoke(noriaContext: NoriaContext, splitModel: SplitModel) {
    // Keyed on Unit, so the same state object survives re-renders of this context; it starts as
    // null.
    val coordinates = noriaContext.remember(Unit) { mutableStateOf<LayoutCoordinates?>(null) }

    val modifier = Modifier
      .focusBindingGroup(windowLayoutEntity.bottomPanel.eid)
      .markTestSubtree(BottomPanelSubtree)
      .onGloballyPositioned(WindowViewRenderFleetWindowLayoutClosure1x2x2x13x1(coordinates))
      .testData(PanelLayoutCoordinatesTestDataKey, coordinates)
      .testData(PanelFocusRefTestDataKey, focusNode)
      .testData(SplitPanelEntityTestDataKey, windowLayoutEntity.bottomPanel)
    // The nested closure renders the content, receiving the border flag, the shared coordinates
    // state and the layout entity.
    noriaContext.withModifier(
      modifier,
      WindowViewRenderFleetWindowLayoutClosure1x2x2x13x2(showBottomBorder, coordinates, windowLayoutEntity)
    )
  }
}
