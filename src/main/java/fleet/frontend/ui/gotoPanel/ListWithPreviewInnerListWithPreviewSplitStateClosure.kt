package fleet.frontend.ui.gotoPanel

import noria.ui.components.split.SplitState
import noria.ui.components.split.StretchPolicy

/** The split of the list and its preview starts at the policy's default ratio. */
internal class ListWithPreviewInnerListWithPreviewSplitStateClosure(private val stretchPolicy: StretchPolicy.Ratio) : () -> SplitState {
  /**
   * Each call builds a new state at the default ratio, not a remembered one.
   */
  override fun invoke(): SplitState = SplitState.Ratio(stretchPolicy.defaultRatio)
}
