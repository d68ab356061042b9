/*
 * Supplies the active provider factory by reading the panel's base scope; the ReadScope argument
 * goes unused.
 */
package fleet.frontend.ui.gotoPanel

import noria.ReadScope

internal class GotoPanelGoToPanelDialogContentActiveBaseProviderStateClosure2x1x3x2x1x2x1x1x1(
  val gotoPanel: GotoPanel
) : Function1<ReadScope, GotoProviderFactory<*>> {
  override fun invoke(readScope: ReadScope): GotoProviderFactory<*> = run {
    gotoPanel.baseScope()
  }
}
