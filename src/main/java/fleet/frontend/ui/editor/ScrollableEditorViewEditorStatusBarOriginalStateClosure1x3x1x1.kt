package fleet.frontend.ui.editor

import noria.ui.core.ScrollState

/** The scroll state of the navigation bar, scrolled from its end. */
internal object ScrollableEditorViewEditorStatusBarOriginalStateClosure1x3x1x1 : () -> ScrollState {
  /**
   * Each call makes a new state at its default position.
   */
  override fun invoke(): ScrollState = ScrollState()
}
