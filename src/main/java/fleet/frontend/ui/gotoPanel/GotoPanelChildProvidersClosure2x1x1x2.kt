/*
 * Draws one toggle button for a child provider factory. The button is checked when that factory is
 * in the scopes list, and the shortcut hint shows only when displayShortcuts is true.
 */
package fleet.frontend.ui.gotoPanel

import fleet.compose.theme.components.ToggleButton
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext

internal class GotoPanelChildProvidersClosure2x1x1x2(private val scopes: List<GotoProviderFactory<*>>, private val child: GotoProviderFactory<*>, private val hintText: String?, private val pluginScope: PluginScope, private val baseScope: GotoProviderFactory<*>, private val displayShortcuts: Boolean) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    val checked = scopes.contains(child)
    // The click handler captures the checked value from this render, so it acts on the state the
    // button showed.
    context.ToggleButton(name = child.name, checked = checked, shortcut = hintText.takeIf { displayShortcuts }, onClick = GotoPanelChildProvidersClosure2x1x1x2x2(checked, pluginScope, baseScope, child))
  }
}
