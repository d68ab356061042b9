package fleet.frontend.ui.tabs

import fleet.frontend.navigation.ViewClosingPolicy
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch

/** Closes the tab as its view's closing policy says. */
internal class ViewTypeTabsViewPlainCloseButtonWithTooltipClosure1x1(
  private val pluginScope: PluginScope,
  private val closingPolicy: ViewClosingPolicy,
) : () -> Unit {
  /**
   * closeFn suspends, so it runs as a coroutine of the plugin scope and the click returns at once.
   */
  override fun invoke() {
    pluginScope.launch { closingPolicy.closeFn() }
  }
}
