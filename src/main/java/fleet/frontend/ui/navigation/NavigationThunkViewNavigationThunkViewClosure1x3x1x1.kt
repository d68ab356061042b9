package fleet.frontend.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import noria.NoriaContext

/** The delayed content of a pending navigation's placeholder: a spinner in the middle. */
internal object NavigationThunkViewNavigationThunkViewClosure1x3x1x1 : (BoxScope) -> Unit {
  override fun invoke(boxScope: BoxScope) {
    // The box fills the placeholder, so the spinner is centred whatever the placeholder's size.
    Box(boxScope as NoriaContext, Modifier.fillMaxSize(), contentAlignment = Alignment.Center,
        content = NavigationThunkViewNavigationThunkViewClosure1x3x1x1x1)
  }
}
