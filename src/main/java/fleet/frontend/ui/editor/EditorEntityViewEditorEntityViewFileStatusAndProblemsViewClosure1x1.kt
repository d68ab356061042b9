package fleet.frontend.ui.editor

import noria.NoriaContext

/** The file-status and problems widget of the plugin that renders it. */
internal class EditorEntityViewEditorEntityViewFileStatusAndProblemsViewClosure1x1(
  val renderer: ProblemsViewRendererEntity,
) : (NoriaContext, ProblemsViewParams) -> Unit {
  override fun invoke(context: NoriaContext, params: ProblemsViewParams) {
    // with brings the renderer's render extension into scope for the given context.
    with(renderer.renderer) {
      context.render(params)
    }
  }
}
