package fleet.frontend.ui.layout.window

import fleet.frontend.layout.SplitPanelEntity
import noria.ui.components.split.SplitState

/** The splitter where the panel last had it, in the middle at first. */
internal class SplitPanelViewSplitPanelLocalStateClosure(private val splitPanelEntity: SplitPanelEntity) : () -> SplitState {
  /**
   * A ratio stored in lastSplitRatio wins. With none stored, 0.5f puts the splitter in the middle.
   */
  override fun invoke(): SplitState = SplitState.Ratio(splitPanelEntity.lastSplitRatio ?: 0.5f)
}
