package fleet.frontend.ui.navigation

import androidx.compose.runtime.Composable
import fleet.frontend.navigation.RenderOptions
import noria.NoriaContext

internal class LazyLocationViewLazyLocationViewClosure1x1x2x3(private val tabEntity: LazyLocationViewTabEntity) : (NoriaContext, RenderOptions) -> Unit {
  @Composable
  override fun invoke(context: NoriaContext, options: RenderOptions) {
    context.lazyLocationView(options, tabEntity)
  }
}
