package fleet.frontend.ui.workspaces

import fleet.frontend.ui.controlCenter.controlCenterStatusProvider
import fleet.kernel.plugins.ContributionScope
import java.net.NetworkInterface

/** Whether this machine has a network: an interface other than the loopback is up. */
fun isOnline(): Boolean =
  NetworkInterface.networkInterfaces().anyMatch { runCatching { it.isUp && !it.isLoopback }.getOrDefault(false) }

/** Registers the workspace's statuses in the control center: the note to check the connection while offline. */
fun ContributionScope.workspaceStatusProviders() = controlCenterStatusProvider(CheckConnectionNoteStatusProvider())
