package fleet.frontend.ui.gotoPanel

import noria.ClosureContext

/** The cursor value of the list with preview: the item itself, which the preview navigates to. */
internal object ListWithPreviewInnerListWithPreviewClosure5x1 : (ClosureContext, Any?) -> Any? {
  /**
   * Returned unchanged, null included.
   */
  override fun invoke(closureContext: ClosureContext, item: Any?): Any? = item
}
