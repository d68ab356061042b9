/*
 * Opens files dropped onto a window. Dropped entries are parsed as paths for the local OS and
 * bound to this application's host. A supervisor opens them in a local workspace for the window,
 * tagged as started by drag and drop. Any other process opens them in the current workspace only
 * when that workspace is local.
 */
package fleet.frontend.ui.layout.window

import fleet.api.FileAddress
import fleet.api.Os
import fleet.api.ProtocolPath
import fleet.dock.connectors.LocalWorkspaceParams
import fleet.frontend.application
import fleet.frontend.currentWorkspaceIsLocal
import fleet.frontend.isSupervisor
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.openInLocalWorkspace
import fleet.frontend.workspace.openFilesInWorkspace

import kotlinx.coroutines.CoroutineScope

import noria.windowManagement.api.Event
import noria.windowManagement.extensions.WindowEvent
import noria.windowManagement.extensions.windowDroppedFilesFiles

internal class WindowViewHandleWindowEventClosure6x1(
  private val droppedFilesEvent: Event<WindowEvent.DroppedFiles>,
  private val windowEntity: WindowEntity,
) : suspend (CoroutineScope) -> Any? {
  override suspend fun invoke(scope: CoroutineScope): Any? {
    // Dropped paths that cannot be parsed are skipped
    val pathsToOpen = droppedFilesEvent.windowDroppedFilesFiles
      .mapNotNull { file -> ProtocolPath.ofOrNull(file, Os.local()) }
      .map { path -> FileAddress(application.hostId, path) }

    if (isSupervisor()) {
      openInLocalWorkspace(
        pathsToOpen,
        windowEntity,
        true,
        LocalWorkspaceParams.ShipStartReason.DND
      )
    }
    else {
      if (currentWorkspaceIsLocal()) {
        // Each path is paired with null as the second element that openFilesInWorkspace takes.
        return openFilesInWorkspace(pathsToOpen.map { it to null })
      }
    }
    // The supervisor branch and the non-local workspace case both end here with Unit. Only the
    // local-workspace branch returns a different result.
    return Unit
  }
}
