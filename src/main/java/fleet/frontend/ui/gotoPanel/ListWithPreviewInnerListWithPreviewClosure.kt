package fleet.frontend.ui.gotoPanel

import noria.ClosureContext

/** Default height key of the list with preview: every item alike. */
internal object ListWithPreviewInnerListWithPreviewClosure : (ClosureContext, Any?) -> Any? {
  /**
   * Null for every item, so all rows share one height class.
   */
  override fun invoke(closureContext: ClosureContext, item: Any?): Any? = null
}
