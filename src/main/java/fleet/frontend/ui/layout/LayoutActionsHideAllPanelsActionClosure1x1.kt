package fleet.frontend.ui.layout

import fleet.frontend.actions.PerformChangeScope
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.WindowRootLayoutEntity
import fleet.frontend.layout.show
import fleet.frontend.layout.window
import noria.model.Requirement

internal class LayoutActionsHideAllPanelsActionClosure1x1(private val windowLayoutEntity: Requirement<WindowRootLayoutEntity>) : (PerformChangeScope) -> Unit {
  override fun invoke(perform: PerformChangeScope) {
    val wl = perform.getValue(windowLayoutEntity) as? FleetWindowLayoutEntity ?: return
    listOf(wl.rightPanel, wl.bottomPanel, wl.leftPanel).forEach { panel ->
      perform.set(panel, SplitPanelEntity.visibleAttr, false)
    }
    perform.show(wl.mainPanel as LayoutEntity, ShowOpts(requestFocus = true, window = wl.window()!!))
  }
}
