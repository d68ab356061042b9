package fleet.frontend.layout

import noria.model.ActionTag

/** Tags an action that opens a new tool view; the goto panel's Tools tab lists them. */
val NEW_TOOL_ACTION_TAG: ActionTag = ActionTag("new-tool")

/** Whether this tab is in a tab group of [panel] of its window. */
fun TabEntity.isInPanel(panel: WindowPanel): Boolean = tabGroup?.windowPanel() == panel
