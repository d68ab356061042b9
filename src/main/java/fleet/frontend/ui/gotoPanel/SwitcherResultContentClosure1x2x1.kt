package fleet.frontend.ui.gotoPanel

import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.closeTab
import noria.model.ActionContext
import noria.ui.components.list.ListModel

/** Close Tab: closes the selected tabs; the list drops them. */
internal class SwitcherResultContentClosure1x2x1(private val listModel: ListModel<*>) : suspend (ActionContext) -> Unit {
  override suspend fun invoke(actionContext: ActionContext) {
    // Rows whose item is not a tab are skipped, and the tabs close one after another.
    for (tab in listModel.selectedItems().mapNotNull { it.item as? TabEntity }) tab.closeTab()
  }
}
