// Stand-in for fleet.navigation's workspace tree (Files view) locations: the view type and a file in it.
package fleet.navigation.frontend.api

import fleet.frontend.navigation.ViewTypeId

/** The view type of the workspace tree (the Files view); no view of this front end registers it. */
val workspaceTreeViewTypeId: ViewTypeId = ViewTypeId("workspaceTree")

/** A place in the workspace tree. */
sealed interface WorkspaceTreeLocation {
  data class FileAddress(val fileAddress: fleet.api.FileAddress) : WorkspaceTreeLocation
}
