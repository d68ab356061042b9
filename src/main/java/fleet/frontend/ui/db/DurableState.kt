package fleet.frontend.ui.db

import androidx.compose.runtime.mutableStateOf
import com.jetbrains.rhizomedb.Entity
import noria.MutableStateCell
import noria.NoriaContext
import noria.StateCell
import java.util.concurrent.ConcurrentHashMap

/**
 * Keyed by entity id and key. Nothing here removes entries, so each state lives for the whole run.
 */
private val durableStates = ConcurrentHashMap<Pair<Int, String>, StateCell<*>>()

/**
 * UI state of [entity] kept under [key] for as long as the program runs: the part of the UI that shows it again
 * (after it went away, or in another window) finds it as it was left; [init] gives its first value.
 */
fun <T> durableState(entity: Entity, key: String, init: () -> T): StateCell<T> = durableStateOf(entity, key, init)

@JvmName("durableStateIn")
fun <T> NoriaContext.durableState(entity: Entity, key: String, init: () -> T): StateCell<T> = durableStateOf(entity, key, init)

@Suppress("UNCHECKED_CAST")
private fun <T> durableStateOf(entity: Entity, key: String, init: () -> T): StateCell<T> =
  durableStates.computeIfAbsent(entity.eid to key) { MutableStateCell(mutableStateOf(init())) } as StateCell<T>
