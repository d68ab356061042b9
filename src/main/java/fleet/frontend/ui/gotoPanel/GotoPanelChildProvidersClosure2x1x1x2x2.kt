/*
 * Handles a click on a child scope's toggle: when checked, it opens the goto panel on the base
 * scope alone, otherwise on the base scope plus the child, in the handler's action context.
 */
package fleet.frontend.ui.gotoPanel

import fleet.kernel.plugins.PluginScope
import noria.ui.events.HandlerScope

internal class GotoPanelChildProvidersClosure2x1x1x2x2(private val checked: Boolean,
                                                        private val pluginScope: PluginScope,
                                                        private val baseScope: GotoProviderFactory<*>,
                                                        private val child: GotoProviderFactory<*>) : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    @Suppress("DEPRECATION")
    pluginScope.asyncPerformGotoPanelAction(if (checked) listOf(baseScope) else listOf(baseScope, child), handlerScope.actionContext)
  }
}
