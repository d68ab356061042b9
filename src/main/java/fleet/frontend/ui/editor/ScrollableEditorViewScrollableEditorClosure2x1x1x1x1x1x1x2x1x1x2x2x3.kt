/*
 * Reports whether an editor viewport has been stored, returning false while the mutable viewport
 * state still holds null.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.MutableState
import noria.NoriaContext
import noria.ui.components.editor.EditorViewport

internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1x1x2x2x3(private val viewportState: MutableState<EditorViewport?>) : Function1<NoriaContext, Boolean> {
  override fun invoke(context: NoriaContext): Boolean = viewportState.value != null
}
