/*
 * Renders a window's main panel as a closure invoked with a NoriaContext. It keeps a remembered,
 * nullable layout-coordinates state and hands it to a positioning callback. It also exposes that
 * state, the main panel and the focus node as test data, on a modifier that scopes focus bindings
 * to the main panel. Inside that modifier, an empty-state renderer may draw the window; otherwise
 * the main panel becomes a droppable area whose border is driven by showMainBorder.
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
import fleet.frontend.layout.WindowEntity
import fleet.frontend.ui.workspaces.EmptyStateRendererEntity

import noria.NoriaContext
import noria.remember
import noria.ui.core.FocusNode
import noria.ui.withModifier

internal class WindowViewRenderFleetWindowLayoutClosure1x2x2x12(
  private val windowLayoutEntity: FleetWindowLayoutEntity,
  private val focusNode: FocusNode,
  private val windowEntity: WindowEntity,
  private val showMainBorder: MutableState<Boolean>,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    // Remembered so later invocations reuse one state object instead of resetting it to null.
    val coordinates = context.remember { mutableStateOf<LayoutCoordinates?>(null) }

    val modifier = Modifier
      .focusBindingGroup(windowLayoutEntity.mainPanel.eid)
      .markTestSubtree(MainPanelSubtree)
      .onGloballyPositioned(WindowViewRenderFleetWindowLayoutClosure1x2x2x12x1(coordinates))
      .testData(PanelLayoutCoordinatesTestDataKey, coordinates)
      .testData(SplitPanelEntityTestDataKey, windowLayoutEntity.mainPanel)
      .testData(PanelFocusRefTestDataKey, focusNode)

    context.withModifier(modifier) {
      // An empty window is drawn by the first matching empty-state renderer, if any
      val renderer = if (windowEntity.isEmptyState()) {
        EmptyStateRendererEntity.all().firstOrNull { it.match(windowEntity) }?.render
      }
      else {
        null
      }
      if (renderer != null) {
        renderer.render(this)
      }
      else {
        // Reached both for non-empty windows and for empty windows no renderer matched.
        dndDroppableWithBorder(showMainBorder, coordinates, windowLayoutEntity.mainPanel)
      }
    }
  }
}
