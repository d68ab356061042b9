package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import fleet.frontend.editor.EditorRenderingSettingsKeys

import noria.NoriaContext
import noria.ui.components.editor.EditorData

/** Whether the editor has a vertical scroll bar: unless the settings hide it. */
internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x4x1(
  private val editorDataState: State<EditorData>,
) : (NoriaContext) -> Boolean {
  /**
   * A setting that was never set counts as true. Only an explicit false hides the vertical bar.
   */
  override fun invoke(context: NoriaContext): Boolean =
    editorDataState.value.settings[EditorSettingsKey(EditorRenderingSettingsKeys.alwaysShowVerticalScrollbar)] != false
}
