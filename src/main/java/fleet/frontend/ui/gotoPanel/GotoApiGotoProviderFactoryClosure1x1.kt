/*
 * Adapts a factory with an unknown item type to GotoProviderFactory<Any> through unchecked casts,
 * so every factory can be handled the same way.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import fleet.frontend.localPluginScope
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.model.ActionContext

// Delegates everything to the wrapped factory, but creates providers with the plugin scope provided.
@Suppress("UNCHECKED_CAST")
class GotoApiGotoProviderFactoryClosure1x1(private val factory: GotoProviderFactory<*>,
                                           private val pluginScope: PluginScope) : GotoProviderFactory<Any> by (factory as GotoProviderFactory<Any>) {
  @Composable
  override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<Any> {
    // Set from inside the provider block, whose content runs during this call, before the return
    // below.
    var provider: GotoProvider<Any>? = null
    CompositionLocalProvider(localPluginScope provides pluginScope) {
      provider = with(factory) { createProvider(actionContext) } as GotoProvider<Any>
    }
    // Non-null because the block above assigned it.
    return provider!!
  }
}
