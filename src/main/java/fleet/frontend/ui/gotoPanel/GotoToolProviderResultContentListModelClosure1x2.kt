/*
 * Builds the list item for a row index of sortedResults and pairs the row with the renderer for
 * its kind. The two tool kinds get renderers holding the matcher, and separators share one
 * renderer object.
 */
package fleet.frontend.ui.gotoPanel

import fleet.compose.theme.text.TextMatching
import noria.ui.components.list.ListItem

internal class GotoToolProviderResultContentListModelClosure1x2(
  private val sortedResults: List<GotoToolItem>,
  private val matcher: TextMatching.Matcher,
) : (Int) -> ListItem {
  override fun invoke(index: Int): ListItem {
    // An index outside sortedResults throws here.
    val item = sortedResults[index]
    return ListItem(item, when (item) {
      is GotoToolItem.ActiveTool -> GotoToolProviderResultContentListModelClosure1x2x1(item, matcher)
      is GotoToolItem.OpenToolAction -> GotoToolProviderResultContentListModelClosure1x2x2(item, matcher)
      is GotoToolItem.Separator -> GotoToolProviderResultContentListModelClosure1x2x3
    })
  }
}
