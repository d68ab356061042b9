/*
 * Builds the dispose callback of a disposable effect that clears the shared panel coordinates, so
 * nothing reads the position of panels no longer shown.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

/** Forgets where the floating panels were once they are gone. */
internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x3x1x3(
  private val coordinates: MutableState<LayoutCoordinates?>,
) : (DisposableEffectScope) -> DisposableEffectResult {
  /**
   * While the effect is active the coordinates stay as last set; only disposal resets them to
   * null.
   */
  override fun invoke(scope: DisposableEffectScope): DisposableEffectResult = scope.onDispose {
    coordinates.value = null
  }
}
