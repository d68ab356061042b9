package fleet.frontend.ui.editor

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import noria.NoriaContext
import noria.StateCell
import noria.ReadScope
import noria.ui.core.ScrollState

/**
 * Computes the bottom padding of the editor body: the larger of the status bar
 * height (zero when the status bar is hidden) and the overscroll padding.
 */
internal class ScrollableEditorViewScrollableEditorBottomPaddingClosure2x1x1x1x1(
  private val isStatusBarVisible: Boolean,
  private val verticalScrollStateModel: StateCell<ScrollState>,
  private val overscrollKind: OverscrollKind,
  private val paddingTop: Dp,
) : (ReadScope) -> Dp {
  override fun invoke(cellContext: ReadScope): Dp {
    // A hidden status bar counts as 0.dp, so the result is then just the overscroll padding.
    val statusH = if (isStatusBarVisible) statusBarHeight else 0.dp

    val verticalScrollCell = ScrollableEditorViewScrollableEditorBottomPaddingClosure2x1x1x1x1x1(verticalScrollStateModel)

    val overscroll = overscrollPadding(
      cellContext,
      verticalScrollCell,
      overscrollKind,
      paddingTop,
    )
    // The two paddings overlap instead of adding up. For example, a 24dp status bar and 100dp of
    // overscroll give 100dp, not 124dp.
    return maxOf(statusH, overscroll)
  }
}
