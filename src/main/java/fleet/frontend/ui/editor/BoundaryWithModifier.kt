/*
 * Wraps the file-status and problems view in end and bottom padding, handing the actual rendering
 * to ProblemsModifierContent inside context.withModifier.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import fleet.common.document.EditorEntity

import noria.NoriaContext
import noria.ui.withModifier

internal class BoundaryWithModifier(
  private val fileStatusAndProblemsView: (NoriaContext, ProblemsViewParams) -> Unit,
  private val editorEntity: EditorEntity,
  private val editorFocusRequester: FocusRequester
) : (NoriaContext) -> Unit {
  override
  operator fun invoke(context: NoriaContext) {
    // Only the end and bottom edges are padded, by 11dp and 6dp; start and top get no padding.
    val modifier = Modifier.padding(end = 11.dp, bottom = 6.dp)
    context.withModifier(modifier,
        ProblemsModifierContent(fileStatusAndProblemsView, editorEntity, editorFocusRequester))
  }
}
