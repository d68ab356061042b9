/*
 * Publishes navigation data for the focused list, built from the currently selected items and the
 * navigation function. The Open in Split action invokes that value with its context to get
 * locations.
 */
package fleet.frontend.ui.gotoPanel

import fleet.compose.foundation.FocusDataContext
import fleet.frontend.navigation.NavigationDataKeys
import fleet.navigation.common.api.ViewLocation
import java.util.concurrent.atomic.AtomicReference
import noria.ClosureContext
import noria.ui.components.list.ListModel

/** The focus data of the list with preview: where the selected items navigate to. */
internal class ListWithPreviewInnerListWithPreviewClosure8<T>(
  private val listModel: AtomicReference<ListModel<*>?>,
  private val navFn: suspend ClosureContext.(T) -> ViewLocation?,
) : (FocusDataContext) -> Unit {
  override fun invoke(focusData: FocusDataContext) {
    // If there is no model yet, the selection is empty.
    val selected = listModel.get()?.selectedItems().orEmpty()
    focusData.put(NavigationDataKeys.navigationData, ListWithPreviewInnerListWithPreviewClosure8x1(selected, navFn.anyItem(), focusData))
  }
}
