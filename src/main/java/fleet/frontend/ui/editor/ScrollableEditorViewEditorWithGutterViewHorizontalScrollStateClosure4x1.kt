package fleet.frontend.ui.editor

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

import noria.MutableStateCell
import noria.NoriaContext
import noria.StateCell
import noria.ui.components.editor.EditorData
import noria.ui.core.ScrollState

/** The horizontal scroll state of the editor: the editor body's, whose scroll bar it moves; an own one elsewhere. */
internal class ScrollableEditorViewEditorWithGutterViewHorizontalScrollStateClosure4x1(
  private val editorData: State<EditorData>,
) : (NoriaContext) -> StateCell<ScrollState> {
  /**
   * The meta key shares the body's scroll state. Without it, a new state is made on every call.
   */
  override fun invoke(context: NoriaContext): StateCell<ScrollState> =
    editorData.value.meta[HorizontalScrollStateKey] ?: MutableStateCell(mutableStateOf(ScrollState()))
}
