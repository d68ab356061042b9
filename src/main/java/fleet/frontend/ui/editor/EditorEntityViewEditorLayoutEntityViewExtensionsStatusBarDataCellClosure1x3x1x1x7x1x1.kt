package fleet.frontend.ui.editor

import fleet.frontend.editor.EditorLayoutEntity

import noria.ReadScope

/** What the window's status bar shows for the editor of the view. */
internal class EditorEntityViewEditorLayoutEntityViewExtensionsStatusBarDataCellClosure1x3x1x1x7x1x1(
  private val editorLayout: EditorLayoutEntity,
) : (ReadScope) -> EditorStatusBarData {
  /**
   * Goes through the layout on each read, following whichever editor it holds at that time.
   */
  override fun invoke(scope: ReadScope): EditorStatusBarData = editorGlobalStatusBarData(editorLayout.editor)
}
