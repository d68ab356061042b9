package fleet.frontend.ui.gotoPanel

import noria.ClosureContext

/** Default of the list with preview: every item can be selected. */
internal object ListWithPreviewInnerListWithPreviewClosure2 : (ClosureContext, Any?) -> Boolean {
  /**
   * True for every item, so the cursor can rest on any row.
   */
  override fun invoke(closureContext: ClosureContext, item: Any?): Boolean = true
}
