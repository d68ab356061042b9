package fleet.frontend.ui.editor

import noria.NoriaContext

/** The floating run/debug panel over the editor. */
internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x3x1x2x2x1(
  private val runDebugPanelView: (NoriaContext) -> Unit,
) : (NoriaContext) -> Unit {
  /**
   * Passes the context through unchanged to the given panel view.
   */
  override fun invoke(context: NoriaContext) = runDebugPanelView(context)
}
