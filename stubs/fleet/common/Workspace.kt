// Stand-in for the in-house fleet.common workspace reads: the one workspace is the local folder the program was
// started on, which the start sets.
package fleet.common

import fleet.dock.api.ShipState
import fleet.dock.connectors.LocalWorkspaceParams
import java.nio.file.Path

data class Workspace(val root: Path) {
  /** The folder's name, or the whole path for a root such as `/`. */
  val name: String get() = root.fileName?.toString() ?: root.toString()
}

@Volatile
private var current: Workspace? = null

fun currentWorkspace(): Workspace? = current

fun setCurrentWorkspace(workspace: Workspace?) {
  current = workspace
}

/** The name a ship's workspace has when the user gave it none: its folder's name. */
fun ShipState.predefinedName(): String? =
  params.firstNotNullOfOrNull { (it as? LocalWorkspaceParams)?.workspaceRoot }?.let { Workspace(it).name }
