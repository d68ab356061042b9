package fleet.frontend.ui.places.searchView

import fleet.common.currentWorkspace

/** Whether the window works on a folder, whose folders a search can be narrowed to. */
fun hasAttachedWorkspaceRoots(): Boolean = currentWorkspace() != null
