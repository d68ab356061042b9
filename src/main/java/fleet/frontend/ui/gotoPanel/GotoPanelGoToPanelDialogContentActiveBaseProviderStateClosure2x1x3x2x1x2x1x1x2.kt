/*
 * Writes a one-element list holding the chosen factory into the panel's scopesAttr within the
 * given ChangeScope.
 */
package fleet.frontend.ui.gotoPanel

import com.jetbrains.rhizomedb.ChangeScope

internal class GotoPanelGoToPanelDialogContentActiveBaseProviderStateClosure2x1x3x2x1x2x1x1x2(
  val gotoPanel: GotoPanel
) : Function2<ChangeScope, GotoProviderFactory<*>, Unit> {
  override fun invoke(changeScope: ChangeScope, factory: GotoProviderFactory<*>): Unit = run {
    changeScope.set(gotoPanel, GotoPanel.scopesAttr, listOf(factory))
  }
}
