package fleet.frontend.ui.gotoPanel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity

internal class GotoPanelGoToPanelDialogContentActiveBaseProviderStateClosure2x1x3x2x1x2x1x1x2(
  val gotoPanel: GotoPanel
) : Function2<ChangeScope, GotoProviderFactory<*>, Unit> {
  override fun invoke(dbCell: ChangeScope, factory: GotoProviderFactory<*>): Unit = run {
    dbCell.set((gotoPanel as Entity), GotoPanel.scopesAttr, listOf(factory))
  }
}
