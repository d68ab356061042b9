/*
 * Runs as a change-scope transaction that copies the query into the panel's current query
 * attribute. It writes only when the panel entity still exists and the active scope reuses queries
 * from other providers.
 */
package fleet.frontend.ui.gotoPanel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

internal class GotoPanelGoToPanelClosure2x1x2(private val gotoPanel: GotoPanel, private val activeScope: GotoProviderFactory<*>, private val query: String) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    if (gotoPanel.exists() && activeScope.reuseQueryFromOtherProviders) {
      with(changeScope) {
        gotoPanel.set(GotoPanel.currentQueryAttr, query)
      }
    }
  }
}
