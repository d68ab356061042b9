package fleet.frontend.navigation

import com.jetbrains.rhizomedb.exists
import fleet.api.FileAddress
import fleet.api.ProtocolPath
import fleet.dock.api.ShipScope
import fleet.dock.connectors.LocalWorkspaceParams
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.createWindow
import fleet.frontend.layout.fileName
import fleet.frontend.workspace.openFileTabs
import fleet.kernel.change
import kotlinx.coroutines.currentCoroutineContext
import java.nio.file.Files
import java.nio.file.Path

/**
 * "/a/b/c.txt" gives "/a/b"; "/c.txt" and "c.txt" give null.
 */
private fun ProtocolPath.parent(): ProtocolPath? =
  path.trimEnd('/').substringBeforeLast('/', "").takeIf { it.isNotEmpty() }?.let(::ProtocolPath)

/**
 * Opens [paths] of this machine in a local workspace: a dropped folder is the workspace's root (else the folder of the
 * first file), the files open in tabs. The workspace is started with [reason]; it shows in [window] or, with
 * [newWindow] (or no window left), in a new window named after its root.
 */
suspend fun openInLocalWorkspace(
  paths: List<FileAddress>,
  window: WindowEntity?,
  newWindow: Boolean,
  reason: LocalWorkspaceParams.ShipStartReason,
) {
  if (paths.isEmpty()) return
  // A path that does not exist here counts as a file.
  val (folders, files) = paths.partition { Files.isDirectory(Path.of(it.path.path)) }
  // A path with no parent is its own root.
  val root = folders.firstOrNull() ?: paths.first().let { it.copy(path = it.path.parent() ?: it.path) }
  // Without a ShipScope in the context no workspace is started, yet the files still open.
  currentCoroutineContext()[ShipScope]?.let { ships ->
    ships.launch(ships.defaultShipDescriptor, listOf(LocalWorkspaceParams(Path.of(root.path.path), shipStartReason = reason)))
  }
  change {
    val target = window?.takeIf { !newWindow && exists(it) }
                 ?: createWindow((WindowEntity.all().maxOfOrNull { it.id } ?: 0L) + 1, root.fileName)
    // Only files open in tabs; dropped folders give none.
    openFileTabs(target, files.map { it to null })
  }
}
