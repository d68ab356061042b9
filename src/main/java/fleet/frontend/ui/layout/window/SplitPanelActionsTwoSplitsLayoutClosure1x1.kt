/*
 * Presents the two-split layout action: it shows the action with the given name when the panel can
 * split this way and there is a tab or file list to act on, and hides it otherwise. Its callback
 * reads the window, then launches a coroutine that runs a change producing a tab group, followed
 * by a second step over that group and the tab. The top-level helper decides which half of a
 * two-way split a tab belongs to.
 */
package fleet.frontend.ui.layout.window

import fleet.frontend.layout.SplitLayout
import fleet.frontend.layout.SplitPanelEntity
import fleet.frontend.layout.TabEntity
import fleet.frontend.layout.TabGroupEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.ContextFile
import fleet.kernel.change
import fleet.kernel.withEntities
import kotlinx.coroutines.launch
import noria.model.PresenterScope
import noria.model.Requirement
import noria.ui.components.split.SplitPart

internal class SplitPanelActionsTwoSplitsLayoutClosure1x1(
  private val splitPanelEntity: Requirement<SplitPanelEntity>,
  private val tabEntityReq: Requirement<TabEntity?>,
  private val splitLayout: SplitLayout,
  private val files: Requirement<List<ContextFile>?>,
  private val name: String,
  private val windowEntity: Requirement<WindowEntity>,
) : (PresenterScope) -> Unit {
  override fun invoke(scope: PresenterScope) {
    val splitPanel = scope.getValue(splitPanelEntity)
    val tabEntity = scope.getValue(tabEntityReq)
    val canSplit = splitPanel.canSplitThisWay(splitLayout)
    // A null tab and a null file list together hide the action even when the panel could split,
    // since there would be nothing to place in the new half.
    if (canSplit && (scope.getValue(files) != null || tabEntity != null)) {
      scope.name = name
      scope.callback {
        val window = getValue(windowEntity)
        coroutineScope.launch {
          withEntities(splitPanel, window) {
            // The tab group returned by the change is what the following step binds to, so the
            // change must finish before that step runs.
            val tabGroup = change(SplitPanelActionsTwoSplitsLayoutTabGroupClosure1x1x1x1x1x1(splitPanel, splitLayout, tabEntity, window))
            withEntities(tabGroup, body = SplitPanelActionsTwoSplitsLayoutClosure1x1x1x1x1x1(tabEntity, tabGroup))
          }
        }
      }
    } else {
      scope.hidden = true
    }
  }
}

// Picks the half of a two-way split that holds the tab, falling back to the focused half.
internal fun sourceSplitPart(splitPanel: SplitPanelEntity, tabEntity: TabEntity?): SplitPart {
  // Tab lookup only runs for exactly two splits, and a split that is not a tab group is skipped; a
  // tab found in neither half falls through to the focus rule below.
  if (tabEntity != null && splitPanel.splits.size == 2) {
    (splitPanel.splits.first() as? TabGroupEntity)?.let {
      if (it.children.contains(tabEntity)) {
        return SplitPart.FIRST
      }
    }
    (splitPanel.splits.last() as? TabGroupEntity)?.let {
      if (it.children.contains(tabEntity)) {
        return SplitPart.SECOND
      }
    }
  }
  // With any split count other than two, for example three, this always yields SECOND.
  return if (splitPanel.splits.size == 2 && splitPanel.focusedChild == splitPanel.splits.first()) {
    SplitPart.FIRST
  }
  else {
    SplitPart.SECOND
  }

}
