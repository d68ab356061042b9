/*
 * Draws the layout's dialogs in an overlay layer, stacking them inside one box sized to match the
 * overlay.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fleet.compose.theme.overlay.OverlayScope
import fleet.frontend.layout.AirWindowLayoutEntity
import fleet.frontend.layout.dialogs
import fleet.frontend.ui.layout.dialogEntityView

internal class AirWindowViewRenderAirWindowLayoutClosure1x3(
  private val windowLayoutEntity: AirWindowLayoutEntity,
) {
  @Composable
  operator fun invoke(overlay: OverlayScope) {
    with(overlay) {
      Box(Modifier.matchParentSize(), propagateMinConstraints = true) {
        // Dialogs are drawn in the order that dialogs yields them, so later ones sit on top; when
        // there are none, the box stays empty.
        for (dialog in windowLayoutEntity.dialogs) {
          dialogEntityView(dialog)
        }
      }
    }
  }
}
