/*
 * Draws one item of the list with preview. When that item is the last one, it reports the list
 * model and its actions to onRenderLastItem.
 */
package fleet.frontend.ui.gotoPanel

import java.util.concurrent.atomic.AtomicReference
import noria.ClosureContext
import noria.NoriaContext
import noria.ui.components.list.ListActions
import noria.ui.components.list.ListItemOpts
import noria.ui.components.list.ListModel

/** Draws an item of the list with preview; drawing the last one tells [onRenderLastItem] (to load the next page). */
internal class ListWithPreviewInnerListWithPreviewClosure5x2<T>(
  private val onRenderLastItem: ((ListModel<*>, ListActions<*>) -> Unit)?,
  private val keyFn: ClosureContext.(T) -> Any,
  private val items: List<T>,
  private val itemContent: NoriaContext.(T, ListItemOpts) -> Unit,
  private val listModel: AtomicReference<ListModel<*>?>,
) : (NoriaContext, T, ListItemOpts) -> Unit {
  override fun invoke(context: NoriaContext, item: T, opts: ListItemOpts) {
    context.itemContent(item, opts)
    // Items are compared by key, not by identity; the isNotEmpty check keeps last() from throwing.
    if (onRenderLastItem != null && items.isNotEmpty() && ClosureContext.keyFn(item) == ClosureContext.keyFn(items.last())) {
      // If the model reference is still unset, the report is skipped.
      val model = listModel.get() ?: return
      onRenderLastItem(model, model.actions)
    }
  }
}
