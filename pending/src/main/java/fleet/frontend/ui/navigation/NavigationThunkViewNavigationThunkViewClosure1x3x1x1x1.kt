package fleet.frontend.ui.navigation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import fleet.compose.theme.components.progressIndicators.ProgressSpinner
import noria.NoriaContext

internal object NavigationThunkViewNavigationThunkViewClosure1x3x1x1x1 : @Composable BoxScope.() -> Unit {
  @Composable
  override fun invoke(boxScope: BoxScope) {
    (boxScope as NoriaContext).ProgressSpinner()
  }
}
