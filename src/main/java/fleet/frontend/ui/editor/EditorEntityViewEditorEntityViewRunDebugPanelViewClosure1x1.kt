package fleet.frontend.ui.editor

import noria.NoriaContext

/** The floating run/debug panel of the plugin that renders it. */
internal class EditorEntityViewEditorEntityViewRunDebugPanelViewClosure1x1(
  val renderer: FloatingDebugPanelRenderer,
) : (NoriaContext) -> Unit {
  /**
   * Delegates to runDebugPanelView, which calls the renderer stored on the entity.
   */
  override fun invoke(context: NoriaContext) = context.runDebugPanelView(renderer)
}
