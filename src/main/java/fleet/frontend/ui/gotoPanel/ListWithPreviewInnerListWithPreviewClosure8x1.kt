/*
 * Maps the selected list items to view locations by passing each item's payload to the navigation
 * function, and drops items for which it returns null.
 */
package fleet.frontend.ui.gotoPanel

import fleet.compose.foundation.FocusDataContext
import fleet.navigation.common.api.ViewLocation
import noria.ClosureContext
import noria.model.ActionContext
import noria.ui.components.list.ListItem

internal class ListWithPreviewInnerListWithPreviewClosure8x1(
  private val selectedItems: List<ListItem>,
  private val navFn: suspend (ClosureContext, Any?) -> ViewLocation?,
  private val focusData: FocusDataContext,
) : suspend (ActionContext) -> List<ViewLocation> {
  override suspend fun invoke(actionContext: ActionContext): List<ViewLocation> =
    selectedItems.mapNotNull {
      // The action context is ignored, and every call receives the ClosureContext object itself.
      navFn(
        ClosureContext,
        it.item,
      )
    }
}
