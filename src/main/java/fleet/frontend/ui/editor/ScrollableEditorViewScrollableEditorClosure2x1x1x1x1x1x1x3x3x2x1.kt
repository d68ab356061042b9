package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import fleet.frontend.editor.EditorRenderingSettingsKeys

import noria.NoriaContext
import noria.ui.components.editor.EditorData

/** A read-only document shows the file-status widget when the settings show that the file is locked. */
internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x3x2x1(
  private val editorDataState: State<EditorData>,
) : (NoriaContext) -> Boolean {
  /**
   * A setting that was never set counts as true. Only an explicit false hides the widget.
   */
  override fun invoke(context: NoriaContext): Boolean =
    editorDataState.value.settings[EditorSettingsKey(EditorRenderingSettingsKeys.showFileIsLocked)] != false
}
