// Stand-in for the in-house fleet.dock.connectors: the kinds of ships the dock starts (a local workspace, a welcome
// screen, a ship under a supervisor) and the reads of a ship's state by kind. Ships are in-process records (fleet.dock.api).
package fleet.dock.connectors

import fleet.api.HostId
import fleet.dock.api.ShipDescriptor
import fleet.dock.api.ShipHandle
import fleet.dock.api.ShipId
import fleet.dock.api.ShipParams
import fleet.dock.api.ShipScope
import fleet.dock.api.ShipState
import fleet.dock.api.ThemeId
import kotlinx.coroutines.Deferred
import java.nio.file.Path
import kotlin.coroutines.CoroutineContext

/** A workspace on a folder of this machine; [name] is the one the user gave it, if any. */
data class LocalWorkspaceParams(
  val workspaceRoot: Path?,
  val name: String? = null,
  val shipStartReason: ShipStartReason,
) : ShipParams {
  enum class ShipStartReason { CommandLine, LastWindowClosed, DND }
}

/** The welcome screen; [finalWindowId] is the window it reuses, if any. */
data class WelcomeScreenParams(
  val finalWindowId: Long?,
  val shipStartReason: LocalWorkspaceParams.ShipStartReason,
) : ShipParams

/** A ship run for a supervisor on another host. */
data class SupervisedShipParams(val hostId: HostId, val supervisorKey: String) : ShipParams

/** What a window shows before its workspace is ready. */
data class Skeleton(val title: String?, val themeId: ThemeId?)

/** The ship of the supervisor, when this dock runs under one. */
val supervisorShipId: ShipId = ShipId("supervisor")

fun CoroutineContext.getDefaultShipDescriptor(): ShipDescriptor =
  (this[ShipScope] ?: error("no ShipScope in the coroutine context")).defaultShipDescriptor

fun ShipScope.launchWelcomeScreen(descriptor: ShipDescriptor, params: WelcomeScreenParams): Deferred<ShipHandle> =
  launch(descriptor, listOf(params))

val ShipState.name: String?
  get() = params.firstNotNullOfOrNull { (it as? LocalWorkspaceParams)?.name }

val ShipState.supervisedShipParams: SupervisedShipParams?
  get() = params.firstNotNullOfOrNull { it as? SupervisedShipParams }
