package fleet.frontend.ui.navigation

import fleet.frontend.navigation.RenderLocation

/** The placeholder of a pending navigation took the focus: it keeps it for the view to come, nothing to do. */
internal class NavigationThunkViewNavigationThunkViewClosure1x2(private val renderLocation: RenderLocation) : () -> Unit {
  override fun invoke() {
  }
}
