/*
 * Adapts a problems view that takes a NoriaContext receiver into a plain NoriaContext callback,
 * bound to one editor layout.
 */
package fleet.frontend.ui.components

import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.ui.editor.ProblemsViewParams
import noria.NoriaContext

// the custom file status and problems view of the editor
internal class PreviewSplitPreviewSplitWithFileStatusClosure3x1x1(
  private val customFileStatusAndProblemsView: NoriaContext.(ProblemsViewParams) -> Unit,
  private val editor: EditorLayoutEntity,
) : (NoriaContext) -> Unit {
  /**
   * The ProblemsViewParams are built anew on each call, from the layout's current editor.
   */
  override fun invoke(context: NoriaContext) = context.customFileStatusAndProblemsView(ProblemsViewParams(editor.editor))
}
