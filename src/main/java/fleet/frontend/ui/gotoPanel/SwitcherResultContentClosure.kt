/*
 * Renders the tab switcher's results. Tabs that no longer exist are dropped first. An empty result
 * shows a placeholder that still has the switcher's event handling. Otherwise a column shows a
 * focused list of the remaining tabs, with one tab preselected. The list model's actions are
 * handed back to the switcher, and a Close Tab context action works on the same list model.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.exists
import fleet.compose.foundation.contextActions
import fleet.frontend.ui.layout.window.localWindowEntity
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.model.Action
import noria.model.ActionPresentation
import noria.model.CommonTrigger
import noria.model.sagaAction
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.InnerList
import noria.ui.components.list.defaultListState
import noria.ui.components.list.listModel
import noria.ui.withModifier

internal class SwitcherResultContentClosure(
  private val result: SwitcherResult,
  private val switcher: Switcher,
  private val pluginScope: PluginScope,
  private val resultContent: FocusTargetScope,
) : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    val currentWindow = context.getCurrent(localWindowEntity)
    // Tabs can stop existing between the search and this render, so existence is checked on each
    // invocation.
    val recentsTabs = result.recentsTabs.filter { it.exists() }
    if (recentsTabs.isEmpty()) {
      // The event handlers stay attached even when there are no tabs to list, so the switcher
      // still receives input.
      context.withModifier(switcher.handleEvents(Modifier), SwitcherResultContentClosure1x1)
    } else {
      context.Column(switcher.handleEvents(Modifier).fillMaxWidth(), Arrangement.Top, Alignment.Start, true) {
        // preselect the tab next to the current one in the switching direction
        val selectedTab = if (switcher.backward) recentsTabs.drop(1).lastOrNull() else recentsTabs.drop(1).firstOrNull()
        // Given [A, B, C] in recency order, a forward switch selects B and a backward switch
        // selects C. With a single tab, drop(1) leaves nothing, so the selection is null.
        val listState = defaultListState(selectedTab?.eid)
        val listModel = listModel(
          size = recentsTabs.size,
          listState = listState,
          options = gotoPanelListViewOptions,
          key = SwitcherResultContentListModelClosure1x2x1(pluginScope, currentWindow),
          load = SwitcherResultContentListModelClosure1x2x2(recentsTabs),
        )
        // This is reassigned on every render, so the switcher always works on the current model's
        // actions rather than a stale one.
        switcher.list = listModel.actions
        // The Close Tab action gets the same listModel as the list it is attached to.
        resultContent.InnerList(
          listModel,
          modifier = Modifier.contextActions(
            Action(
              SwitcherActionIds.Close.id,
              presentation = ActionPresentation("Close Tab"),
              triggers = setOf(CommonTrigger.CloseTab),
              perform = sagaAction(SwitcherResultContentClosure1x2x1(listModel)),
            )
          ),
          autoFocus = true
        )
      }
    }
  }
}
