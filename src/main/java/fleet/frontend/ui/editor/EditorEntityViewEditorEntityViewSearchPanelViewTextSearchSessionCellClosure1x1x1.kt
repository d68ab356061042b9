package fleet.frontend.ui.editor

import fleet.common.document.EditorEntity
import fleet.frontend.editor.TextSearchEditor

import noria.ReadScope

/** The editor as the search panel sees it, read anew when the editor changes. */
internal class EditorEntityViewEditorEntityViewSearchPanelViewTextSearchSessionCellClosure1x1x1(
  private val editor: EditorEntity,
) : (ReadScope) -> TextSearchEditor {
  /**
   * Builds a new TextSearchEditor on every evaluation of the cell.
   */
  override fun invoke(scope: ReadScope): TextSearchEditor = TextSearchEditor(editor)
}
