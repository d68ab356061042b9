package fleet.frontend.ui.tabs

import fleet.frontend.layout.SplitLayout

/** Over a tab row: the tab goes into that row's group. */
internal class TabsDndDndOpenSplitDroppableClosure1x1x1x2x1(private val rowRect: SplitRect) : (SplitState?) -> SplitState? {
  /**
   * The previous state is ignored; the zone is always the row's whole rectangle, laid out
   * horizontally.
   */
  override fun invoke(state: SplitState?): SplitState? =
    SplitState(rowRect.split, SplitLayout.Horizontal, rowRect.splitPart, null, rowRect.rect)
}
