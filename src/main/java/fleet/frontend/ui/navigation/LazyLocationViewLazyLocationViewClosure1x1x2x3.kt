/*
 * Adapts a render callback of context and options into a composable call that draws the
 * lazy-location view for the tab entity captured at construction.
 */
package fleet.frontend.ui.navigation

import androidx.compose.runtime.Composable
import fleet.frontend.navigation.RenderOptions
import noria.NoriaContext
import noria.composable

internal class LazyLocationViewLazyLocationViewClosure1x1x2x3(private val tabEntity: LazyLocationViewTabEntity) : (NoriaContext, RenderOptions) -> Unit {
  override fun invoke(context: NoriaContext, options: RenderOptions) {
    context.composable { context.lazyLocationView(options, tabEntity) }
  }
}
