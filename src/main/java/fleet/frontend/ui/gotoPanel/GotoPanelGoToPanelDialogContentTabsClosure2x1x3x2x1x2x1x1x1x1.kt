/*
 * Draws one tab's header for the provider factory it was built with, passing the colors and tab
 * state to gotoPanelTabHeader inside a composable block; the text spec goes unused.
 */
package fleet.frontend.ui.gotoPanel

import fleet.compose.theme.text.TextSpec
import noria.NoriaContext
import noria.composable
import noria.ui.components.tabs.TabState
import noria.ui.components.tabs.TabStateColors

internal class GotoPanelGoToPanelDialogContentTabsClosure2x1x3x2x1x2x1x1x1x1(
  val scope: GotoProviderFactory<*>
) : Function4<NoriaContext, TabStateColors, TextSpec, TabState, Unit> {
  override fun invoke(
    tab: NoriaContext,
    colors: TabStateColors,
    spec: TextSpec,
    tabState: TabState
  ): Unit = run {
    tab.composable { tab.gotoPanelTabHeader(scope, colors, tabState) }
  }
}
