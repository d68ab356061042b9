package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import fleet.frontend.editor.EditorRenderingSettingsKeys

import noria.NoriaContext
import noria.ui.components.editor.EditorData

/** The file-status and problems widget shows when the settings show the file status. */
internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x3x2x2(
  private val editorDataState: State<EditorData>,
) : (NoriaContext) -> Boolean {
  /**
   * A setting that was never set counts as true. Only an explicit false hides the widget.
   */
  override fun invoke(context: NoriaContext): Boolean =
    editorDataState.value.settings[EditorSettingsKey(EditorRenderingSettingsKeys.showFileStatus)] != false
}
