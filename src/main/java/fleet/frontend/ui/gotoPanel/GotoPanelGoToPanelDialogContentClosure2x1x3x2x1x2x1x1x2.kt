/*
 * Builds the goto panel's tab strip from the given tabs, with activeBaseProviderState picking the
 * current tab, and fills the strip's suffix area with trailing controls. The current provider
 * first draws its own content for the current results. For the Old panel style, a
 * keyboard-shortcut toggle and a 4 dp gap follow. When the provider asks for it, a preview button
 * and a 4 dp gap follow. The export control and GotoPanelPadding always come last. Each element
 * sits between its own enterScope and exitScope calls, and each is closed before the next opens.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.components.GhostToggleButton
import fleet.compose.theme.components.withTooltip
import fleet.frontend.GotoPanelStyle
import fleet.frontend.IslandsLayoutKeys
import fleet.frontend.gotoPanelStyleKey
import fleet.frontend.icons.IconKeys
import fleet.frontend.settings.queryFrontendSettings
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.util.AtomicRef
import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.composable
import noria.impl.Runtime
import noria.ui.components.tabs.Tab
import noria.ui.components.tabs.tabs

internal class GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x1x2(private val tabs: List<Tab<GotoProviderFactory<*>>>, private val activeBaseProviderState: StateCell<GotoProviderFactory<*>>, private val currentProvider: GotoProvider<Any>, private val results: Cell<Any>, private val pluginScope: PluginScope, private val exportType: GotoProvider.ExportType, private val actionContextCollectorRef: AtomicRef<ActionContextCollector?>) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    Runtime.enterScope(context, 744)
    // values the memoized suffix closure depends on
    val suffixKeys = arrayOfNulls<Any>(5)
    // All five values read inside the suffix closure are listed here, so a new value used in that
    // closure belongs in this array too.
    suffixKeys[0] = currentProvider
    suffixKeys[1] = results
    suffixKeys[2] = pluginScope
    suffixKeys[3] = exportType
    suffixKeys[4] = actionContextCollectorRef
    context.tabs(
      tabs,
      currentTab = activeBaseProviderState,
      suffixContent = Runtime.closure(suffixKeys) {
        // with makes headerSuffixContent resolve against currentProvider, which receives the value
        // read from results and draws its controls ahead of the rest.
        with(currentProvider) {
          headerSuffixContent(read(results))
        }
        // old holds the showShortcuts setting; it drives the toggle's checked state and is passed
        // into the saga body built on click.
        val old = queryFrontendSettings(showShortcuts)
        if (IslandsLayoutKeys.gotoPanelStyleKey.current == GotoPanelStyle.Old) {
          Runtime.enterScope(this, 738)
          val tooltipKeys = arrayOfNulls<Any>(2)
          tooltipKeys[0] = old
          tooltipKeys[1] = pluginScope
          this.withTooltip("Display Keyboard Shortcuts", content = Runtime.closure(tooltipKeys) {
            Runtime.enterScope(this, 737)
            val buttonKeys = arrayOfNulls<Any>(2)
            buttonKeys[0] = pluginScope
            buttonKeys[1] = old
            GhostToggleButton(old, icon = IconKeys.keymap, onClick = Runtime.closure(buttonKeys) {
              // The click starts a saga in pluginScope, and its body gets old as read during this
              // render.
              pluginScope.saga(body = GotoPanelGoToPanelDialogContentClosure2x1x3x2x1x2x1x1x2x1x2x1x1(old))
            })
            Runtime.exitScope(this)
          })
          Runtime.exitScope(this)
          Runtime.enterScope(this, 739)
          Spacer(Modifier.width(4.dp))
          Runtime.exitScope(this)
        }
        if (currentProvider.showTogglePreview) {
          Runtime.enterScope(this, 740)
          composable { PreviewButton() }
          Runtime.exitScope(this)
          Runtime.enterScope(this, 741)
          Spacer(Modifier.width(4.dp))
          Runtime.exitScope(this)
        }

        Runtime.enterScope(this, 742)
        composable { exportToTabSuffix(exportType, actionContextCollectorRef) }
        Runtime.exitScope(this)
        Runtime.enterScope(this, 743)
        Spacer(Modifier.width(GotoPanelPadding))
        Runtime.exitScope(this)
      },
    )
    Runtime.exitScope(context)
  }
}
