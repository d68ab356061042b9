/*
 * Perform step for the paint-flashing toggle that writes one window attribute.
 */
package fleet.frontend.ui.layout

import fleet.frontend.actions.PerformChangeScope
import fleet.frontend.layout.WindowEntity

internal class LayoutActionsTogglePaintFlashingClosure1x1x1(
  private val window: WindowEntity,
  private val toggled: Boolean,
) : (PerformChangeScope) -> Unit {
  override fun invoke(scope: PerformChangeScope) {
    // Stores the negation, so toggled true turns flashing off.
    scope.set(window, WindowEntity.repaintFlashingEnabledAttr, !toggled)
  }
}
