package fleet.frontend.ui.tabs

/** The drop is done: no zone is targeted. */
internal object TabsDndDndOpenSplitDroppableClosure1x1x1x4x1x1 : (SplitState?) -> SplitState? {
  /**
   * Ignores the previous state; once the drop is done, no zone is highlighted.
   */
  override fun invoke(state: SplitState?): SplitState? = null
}
