/*
 * Wraps the search panel's view as a function of the Noria context and passes each call straight
 * through.
 */
package fleet.frontend.ui.editor

import noria.NoriaContext

/** The search panel over the editor. */
internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x3x1x2x1x1(
  private val searchPanelView: (NoriaContext) -> Unit,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) = searchPanelView(context)
}
