package fleet.frontend.ui.editor

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import noria.NoriaContext
import noria.StateCell
import noria.cell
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
) : (NoriaContext) -> Dp {
  override fun invoke(cellContext: NoriaContext): Dp {
    val statusH = if (isStatusBarVisible) getStatusBarHeight() else 0.dp

    val verticalScrollCell =
      cellContext.cell(
        ScrollableEditorViewScrollableEditorBottomPaddingClosure2x1x1x1x1x1(verticalScrollStateModel)
      )

    val overscroll = overscrollPadding(
      cellContext,
      verticalScrollCell,
      overscrollKind,
      paddingTop,
    )
    return maxOf(statusH, overscroll)
  }
}
