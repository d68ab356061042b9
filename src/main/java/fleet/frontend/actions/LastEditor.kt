package fleet.frontend.actions

import fleet.common.document.EditorEntity
import fleet.frontend.editor.editorLayouts
import fleet.frontend.layout.TabContent
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.layout
import noria.model.ActionContext

/** The editor that has the focus, else the editor of the active tab of the window's last focused tab group. */
val ActionContext.lastEditorEntity: EditorEntity?
  get() = editorEntity ?: (this[FleetDataKeys.window] ?: lastFocusedWindow())?.layout()?.lastFocusedTabGroup?.active
    ?.let { tab -> (tab.content as? TabContent.Realized)?.viewEntity?.editorLayouts()?.firstOrNull()?.editor }
