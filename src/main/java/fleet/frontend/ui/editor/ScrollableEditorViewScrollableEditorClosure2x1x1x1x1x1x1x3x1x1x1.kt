package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import fleet.frontend.editor.EditorRenderingSettingsKeys

import noria.NoriaContext
import noria.ui.components.editor.EditorData

/** Whether the editor has a horizontal scroll bar: not with soft wrap, nor where the settings hide it. */
internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x1x1x1(
  private val editorDataState: State<EditorData>,
) : (NoriaContext) -> Boolean {
  override fun invoke(context: NoriaContext): Boolean {
    val data = editorDataState.value
    // A missing setting counts as shown, so only an explicit false hides the bar. Soft wrap always
    // hides it.
    return !data.softWrapEnabled &&
           data.settings[EditorSettingsKey(EditorRenderingSettingsKeys.alwaysShowHorizontalScrollbar)] != false
  }
}
