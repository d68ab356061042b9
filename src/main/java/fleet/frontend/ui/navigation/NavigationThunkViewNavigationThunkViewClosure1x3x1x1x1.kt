/*
 * Shows a progress spinner by composing ProgressSpinner; it requires the given BoxScope to also be
 * a NoriaContext, or the cast throws.
 */
package fleet.frontend.ui.navigation

import androidx.compose.foundation.layout.BoxScope
import fleet.compose.theme.components.progressIndicators.ProgressSpinner
import noria.NoriaContext
import noria.composable

internal object NavigationThunkViewNavigationThunkViewClosure1x3x1x1x1 : (BoxScope) -> Unit {
  override fun invoke(boxScope: BoxScope) {
    (boxScope as NoriaContext).composable { ProgressSpinner() }
  }
}
