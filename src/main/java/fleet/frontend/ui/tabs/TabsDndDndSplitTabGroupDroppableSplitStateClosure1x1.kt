package fleet.frontend.ui.tabs

/** No drop zone is targeted at first. */
internal object TabsDndDndSplitTabGroupDroppableSplitStateClosure1x1 : () -> SplitState? {
  /**
   * Null means the dragged tab targets no drop zone yet.
   */
  override fun invoke(): SplitState? = null
}
