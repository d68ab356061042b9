/*
 * Derives the sticky-lines settings from the current editor data on each call by passing that
 * value to stickyLinesSettings.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State
import noria.NoriaContext
import noria.ui.components.editor.EditorData

internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1x1x2x2x4(
  private val editorDataState: State<EditorData>,
) : Function1<NoriaContext, StickyLinesSettings> {
  override fun invoke(context: NoriaContext): StickyLinesSettings = stickyLinesSettings(editorDataState.value)
}
