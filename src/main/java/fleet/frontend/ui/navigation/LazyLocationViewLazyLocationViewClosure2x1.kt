/*
 * Casts the box it gets to a noria context and composes one of two contents there, chosen by the
 * tab entity's error message. The given modifier goes on whichever content is shown, and a
 * separate closure fills the error row.
 */
package fleet.frontend.ui.navigation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.progressIndicators.ProgressSpinner
import fleet.frontend.navigation.RenderOptions
import noria.NoriaContext
import noria.NoriaRowScope
import noria.composable

/** The placeholder's content: a spinner while the location resolves, the error once it failed. */
internal class LazyLocationViewLazyLocationViewClosure2x1(
  private val tabEntity: LazyLocationViewTabEntity,
  private val modifier: Modifier,
  private val options: RenderOptions,
) : (BoxScope) -> Unit {
  override fun invoke(box: BoxScope) {
    // Works only when the box is also a NoriaContext; any other BoxScope fails the cast.
    val context = box as NoriaContext
    // Read once before composing; the spinner shows for as long as the message is empty.
    val error = tabEntity.errorMessage
    context.composable {
      if (error.isEmpty()) ProgressSpinner(modifier = modifier)
      else Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // Wraps the row scope with the current composer so the closure can compose into the row.
        LazyLocationViewLazyLocationViewClosure2x1x1(tabEntity)(NoriaRowScope(androidx.compose.runtime.currentComposer, this))
      }
    }
  }
}
