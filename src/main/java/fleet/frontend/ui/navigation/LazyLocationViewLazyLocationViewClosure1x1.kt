package fleet.frontend.ui.navigation

import fleet.frontend.navigation.LazyLocationViewLocation
import fleet.frontend.navigation.ViewBuilder
import fleet.frontend.navigation.ViewTypeBuilder
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch

/**
 * Opens a lazy location's placeholder: its tab entity, named after the location, drawn by `lazyLocationView`; once
 * the view exists, the location is resolved and opened in its place.
 */
internal class LazyLocationViewLazyLocationViewClosure1x1(
  private val contributorScope: PluginScope,
  private val builder: ViewTypeBuilder<LazyLocationViewLocation>,
) : (ViewBuilder<LazyLocationViewLocation>) -> Unit {
  override fun invoke(view: ViewBuilder<LazyLocationViewLocation>) {
    // Creates the placeholder's tab entity through the view builder.
    val tabEntity = LazyLocationViewLazyLocationViewTabEntityClosure2(view)
    val lazyLocation = view.location.lazyLocation
    // The renderer and the resolution get the same placeholder entity.
    view.userEntity = tabEntity
    view.displayName = lazyLocation.title
    view.icon = builder.icon
    view.render(LazyLocationViewLazyLocationViewClosure1x1x2x3(tabEntity))
    // Resolution is launched in the contributor's scope, so building the view does not wait for
    // it.
    contributorScope.launch { resolveLazyLocationAndNavigate(lazyLocation, tabEntity) }
  }
}
