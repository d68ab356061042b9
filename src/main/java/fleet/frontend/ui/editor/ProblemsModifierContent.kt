/*
 * Renders the supplied view, bundling the entity with a RequestEditorFocus callback into
 * ProblemsViewParams so the view can hand focus back to the editor.
 */
package fleet.frontend.ui.editor

import androidx.compose.ui.focus.FocusRequester

import fleet.common.document.EditorEntity

import noria.NoriaContext

internal class ProblemsModifierContent(
  private val fileStatusAndProblemsView: (NoriaContext, ProblemsViewParams) -> Unit,
  private val editorEntity: EditorEntity,
  private val editorFocusRequester: FocusRequester
) : (NoriaContext) -> Unit {
  override
  operator fun invoke(context: NoriaContext) {
    fileStatusAndProblemsView.invoke(context, ProblemsViewParams(editorEntity,
      RequestEditorFocus(editorFocusRequester)))
  }
}
