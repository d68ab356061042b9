/*
 * Gathers the tabs of all views that sit in the main window panel and belong to a tab group. It
 * sorts them by use counter, largest first, and emits them once as a single switcher result.
 */
package fleet.frontend.ui.gotoPanel

import fleet.frontend.layout.WindowPanel
import fleet.frontend.layout.isInPanel
import fleet.frontend.layout.tab
import fleet.frontend.layout.tabGroup
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.useCounter
import kotlinx.coroutines.flow.FlowCollector

internal class SwitcherSearchClosure2 : suspend (FlowCollector<SwitcherResult>) -> Unit {
  override suspend fun invoke(collector: FlowCollector<SwitcherResult>) {
    // A tab with no use counter sorts as -1, so it comes after every tab whose counter is zero or
    // more.
    val recentsTabs = ViewEntity.all()
      .mapNotNull { view -> view.tab() }
      .filter { tab -> tab.isInPanel(WindowPanel.Main) }
      .filter { tab -> tab.tabGroup != null }
      .sortedByDescending { tab -> tab.useCounter ?: -1L }

    collector.emit(SwitcherResult(recentsTabs))
  }
}
