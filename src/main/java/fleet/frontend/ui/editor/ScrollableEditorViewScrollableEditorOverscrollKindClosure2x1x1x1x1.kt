package fleet.frontend.ui.editor

import androidx.compose.runtime.State

import noria.NoriaContext
import noria.ui.components.editor.EditorData

/** How far the editor scrolls past its last line: as far as its settings say; previews do not. */
internal class ScrollableEditorViewScrollableEditorOverscrollKindClosure2x1x1x1x1(
  private val editorData: State<EditorData>,
) : (NoriaContext) -> OverscrollKind {
  /**
   * Without an explicit setting, the editor scrolls fully past its last line.
   */
  override fun invoke(context: NoriaContext): OverscrollKind =
    editorData.value.settings[OverscrollKindKey] ?: OverscrollKind.Full
}
