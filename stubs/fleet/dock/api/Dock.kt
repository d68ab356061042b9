// Stand-in for the in-house fleet.dock.api: the dock that runs "ships" (workspace back ends) and the program.
// Here a ship is a record kept in process: nothing starts other machines; the context elements are plain objects.
package fleet.dock.api

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** Ends the program: [quit] hands the exit code to the callback given by the start. */
class DockExit(private val onQuit: (Int) -> Unit) : AbstractCoroutineContextElement(DockExit) {
  fun quit(code: Int) = onQuit(code)

  companion object Key : CoroutineContext.Key<DockExit>
}

/** A small key/value store of the dock, kept in memory. A null value removes the key. */
class LocalStorage : AbstractCoroutineContextElement(LocalStorage) {
  private val values = ConcurrentHashMap<String, String>()

  operator fun get(key: String): String? = values[key]

  operator fun set(key: String, value: String?) {
    if (value == null) values.remove(key) else values[key] = value
  }

  companion object Key : CoroutineContext.Key<LocalStorage>
}

data class ShipId(val id: String) {
  override fun toString(): String = id

  companion object {
    fun new(): ShipId = ShipId(UUID.randomUUID().toString())
  }
}

/** What build of the back end a ship runs. */
data class ShipDescriptor(val name: String) {
  companion object {
    val Local: ShipDescriptor = ShipDescriptor("local")
  }
}

/** Parameters a ship was started with (a workspace, a welcome screen, a supervisor...). */
interface ShipParams

/** A started ship: [perform] runs one of its named actions. */
class ShipHandle(val id: ShipId, private val actions: Map<String, () -> Unit> = emptyMap()) {
  fun perform(action: String): Deferred<Unit> {
    val result = CompletableDeferred<Unit>()
    val f = actions[action]
    if (f == null) result.completeExceptionally(IllegalArgumentException("ship $id has no action '$action'"))
    else runCatching(f).fold({ result.complete(Unit) }, { result.completeExceptionally(it) })
    return result
  }
}

class ShipState(val descriptor: ShipDescriptor, val params: List<ShipParams>, val handle: Deferred<ShipHandle>?)

/** The ships this dock runs. */
class ShipScope(
  ships: Map<ShipId, ShipState> = emptyMap(),
  val defaultShipDescriptor: ShipDescriptor = ShipDescriptor.Local,
) : AbstractCoroutineContextElement(ShipScope) {
  private val _ships = MutableStateFlow(ships)
  val ships: StateFlow<Map<ShipId, ShipState>> get() = _ships

  /** Records a new running ship with [params] and gives its handle. */
  fun launch(descriptor: ShipDescriptor, params: List<ShipParams>, actions: Map<String, () -> Unit> = emptyMap()): Deferred<ShipHandle> {
    val id = ShipId.new()
    val handle = CompletableDeferred(ShipHandle(id, actions))
    _ships.update { it + (id to ShipState(descriptor, params, handle)) }
    return handle
  }

  companion object Key : CoroutineContext.Key<ShipScope>
}

data class RecentShipsState(val running: Map<ShipId, ShipState> = emptyMap())

/** Ships run recently by this dock's user, as known at the start. */
class RecentShips(initial: RecentShipsState = RecentShipsState()) : AbstractCoroutineContextElement(RecentShips) {
  val state: StateFlow<RecentShipsState> = MutableStateFlow(initial)

  companion object Key : CoroutineContext.Key<RecentShips>
}

data class ThemeId(val id: String) {
  override fun toString(): String = id
}
