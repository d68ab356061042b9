// Stand-in for the in-house fleet.common workspace reads: the one workspace is the local folder the program was
// started on, which the start sets; a rename keeps its new name for this run, and the UI that reads it follows.
package fleet.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fleet.dock.api.ShipState
import fleet.dock.connectors.LocalWorkspaceParams
import java.nio.file.Path

/** [name]: the one the user gave, else the folder's name, or the whole path for a root such as `/`. */
data class Workspace(val root: Path, val name: String = root.fileName?.toString() ?: root.toString())

private var current: Workspace? by mutableStateOf(null)

fun currentWorkspace(): Workspace? = current

fun setCurrentWorkspace(workspace: Workspace?) {
  current = workspace
}

/** The name a ship's workspace has when the user gave it none: its folder's name. */
fun ShipState.predefinedName(): String? =
  params.firstNotNullOfOrNull { (it as? LocalWorkspaceParams)?.workspaceRoot }?.let { Workspace(it).name }
