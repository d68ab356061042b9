package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Novelty
import com.jetbrains.rhizomedb.ReadTracker
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf

/** Which lambda read which entity attributes, so that a novelty invalidates exactly the lambdas that read it. */
class ReadTrackingIndex : ReadTracker {
  class LambdaInfo(val id: Int, private val onInvalidate: (Any) -> Unit) {
    internal val reads = HashSet<Pair<EID, Attribute<*>?>>()
    fun invalidate(reason: Any) = onInvalidate(reason)
  }

  /**
   * The lambda whose reads are recorded now. While it is null, a read only touches the Compose
   * version state.
   */
  var current: LambdaInfo? = null
  private val byId = HashMap<Int, LambdaInfo>()
  private val byRead = HashMap<Pair<EID, Attribute<*>?>, MutableSet<Int>>()
  private val versions = HashMap<Pair<EID, Attribute<*>?>, MutableState<Int>>()

  @Synchronized
  override fun onRead(eid: EID, attr: Attribute<*>?) {
    // Compose tracks the read itself too, through a state that each change of it bumps: a composable that reads
    // inside a lambda's run may be skipped when the lambda runs again
    synchronized(versions) { versions.getOrPut(eid to attr) { mutableIntStateOf(0) } }.value
    val info = current ?: return
    // Recorded both on the lambda and in byRead, so a novelty finds the read even before the
    // lambda is indexed again.
    if (info.reads.add(eid to attr)) byRead.getOrPut(eid to attr) { HashSet() }.add(info.id)
  }

  private fun bump(read: Pair<EID, Attribute<*>?>) {
    synchronized(versions) { versions[read] }?.let { it.value++ }
  }

  @Synchronized
  fun updateIndex(info: LambdaInfo) {
    // Old reads are dropped first, so pairs the lambda no longer reads stop invalidating it.
    forget(info.id)
    byId[info.id] = info
    for (read in info.reads) byRead.getOrPut(read) { HashSet() }.add(info.id)
  }

  @Synchronized
  fun forget(id: Int) {
    val old = byId.remove(id) ?: return
    // Empty sets are removed, so byRead keeps no pair that nobody reads.
    for (read in old.reads) byRead[read]?.let { ids -> ids.remove(id); if (ids.isEmpty()) byRead.remove(read) }
  }

  /** The lambdas that read what [novelty] changes: an attribute of an entity, or the set of entities of a type. */
  @Synchronized
  fun query(novelty: Novelty): List<LambdaInfo> {
    val ids = HashSet<Int>()
    for (datom in novelty) {
      // A type change also matches the key (-1, Entity.type), reaching lambdas that read the set
      // of entities of a type.
      val reads = if (datom.attr == Entity.type.attr) listOf(datom.eid to datom.attr, -1 to Entity.type) else listOf(datom.eid to datom.attr)
      for (read in reads) {
        byRead[read]?.let(ids::addAll)
        bump(read)
      }
    }
    return ids.mapNotNull { byId[it] }
  }

  @Synchronized
  fun all(): List<LambdaInfo> {
    // Bumps every tracked version, so composables that read through the index recompose as well.
    synchronized(versions) { versions.keys.toList() }.forEach(::bump)
    return byId.values.toList()
  }
}
