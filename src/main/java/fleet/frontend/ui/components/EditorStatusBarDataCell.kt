package fleet.frontend.ui.components

import fleet.common.document.EditorEntity
import fleet.frontend.ui.editor.EditorStatusBarData
import fleet.frontend.ui.editor.editorGlobalStatusBarData

/** What the status bar shows of [editor] now: read in a cell, it follows the editor. */
internal fun EditorStatusBarDataCell(editor: EditorEntity): EditorStatusBarData = editorGlobalStatusBarData(editor)
