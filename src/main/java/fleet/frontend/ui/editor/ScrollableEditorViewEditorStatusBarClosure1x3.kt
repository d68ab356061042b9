/*
 * Shows the editor status bar's navigation bar in a horizontal scroll strip, but only while the
 * current status bar data enables it. The scroll position is held in a state created inside the
 * boundary and passed through reversedScrollState. The RowScope given to invoke must also be a
 * NoriaContext, or the cast fails.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import noria.ClosureContext
import noria.NoriaContext
import noria.state
import noria.ui.components.ScrollBarVisibility
import noria.ui.components.scroll
import noria.ui.core.ScrollDirection
import noria.ui.core.ScrollHandlingPolicy
import noria.ui.core.boundary
import noria.ui.core.reversedScrollState
import noria.ui.core.thinScrollBarThickness

internal class ScrollableEditorViewEditorStatusBarClosure1x3(val statusBarData: State<EditorStatusBarData>, val requestEditorFocus: (ClosureContext) -> Unit) :
  (RowScope) -> Unit {
  override fun invoke(statusBarScope: RowScope) {
    if (statusBarData.value.isNavigationBarEnabled) {
      (statusBarScope as NoriaContext).boundary {
        val originalState = state(ScrollableEditorViewEditorStatusBarOriginalStateClosure1x3x1x1)
        // A weight of 1 with fill = false lets the strip use up to the row's remaining width
        // without being stretched to fill it; the scroll bar is never drawn.
        scroll(
          ScrollDirection.HORIZONTAL,
          ScrollHandlingPolicy.ALWAYS_HORIZONTAL,
          horizontalScrollBarVisibility = ScrollBarVisibility.NEVER_VISIBLE,
          scrollBarExtent = thinScrollBarThickness,
          scrollState = reversedScrollState(originalState, false, true),
          modifier = with(statusBarScope) { Modifier.weight(1.0f, fill = false) }
        ) {
          NavigationBar(statusBarData, requestEditorFocus)
        }
      }
    }
  }
}
