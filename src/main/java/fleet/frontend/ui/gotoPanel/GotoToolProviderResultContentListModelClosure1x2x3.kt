/*
 * Draws a result-list separator by passing the list item's context to
 * gotoPanelResultListSeparator.
 */
package fleet.frontend.ui.gotoPanel

import noria.NoriaContext
import noria.ui.components.list.ListItemOpts

internal object GotoToolProviderResultContentListModelClosure1x2x3 : (NoriaContext, ListItemOpts) -> Unit {

  override operator fun invoke(listItem: NoriaContext, opts: ListItemOpts) {

    gotoPanelResultListSeparator(listItem)
  }
}
