/*
 * A suspending function object that reopens a realized tab's view in tabGroup by navigating to the
 * view's persistent location, selected, as a new split, with tabGroup passed as duplicateTab.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabContent
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.window
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.persistentLocation

import kotlinx.coroutines.CoroutineScope

/** Opens the tab's persistent view location in the given tab group, if the tab is realized. */
internal class SplitPanelActionsTwoSplitsLayoutClosure1x1x1x1x1x1(
  private val tabEntity: TabEntity?,
  private val tabGroup: TabGroupEntity,
) : suspend (CoroutineScope) -> Unit {
  /**
   * A null tab, non-Realized content, a null view or a missing location ends the call without
   * navigating; tabGroup.window()!! throws when the group has no window.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    ((tabEntity?.content as? TabContent.Realized)?.viewEntity)?.persistentLocation()?.let { viewLocation ->
      val opts = ShowOpts(
        setSelected = true,
        isNewSplit = true,
        duplicateTab = tabGroup,
        windowEntity = tabGroup.window()!!
      )
      navigate(viewLocation, opts)
    }
  }
}
