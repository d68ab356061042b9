// Stand-in for the in-house fleet.kernel: a Transactor that runs transactions one at a time over rhizomedb
// snapshots and publishes each new snapshot on its log; change/changeAsync/saga reach it through the coroutine context.
package fleet.kernel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Novelty
import com.jetbrains.rhizomedb.Query
import com.jetbrains.rhizomedb.asOf
import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.queryContextElement
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

/** One committed transaction: the snapshot before, the snapshot after and what changed between them. */
class Change(val dbBefore: DB, val dbAfter: DB, val novelty: Novelty)

class Transactor(initial: DB = DB.empty()) {
  @Volatile
  var db: DB = initial
    private set
  private val lock = Any()
  private val _log = MutableSharedFlow<Change>(replay = 1, extraBufferCapacity = Int.MAX_VALUE)

  /** Every committed change; a new collector first gets the last one. */
  val log: SharedFlow<Change> get() = _log

  init {
    _log.tryEmit(Change(initial, initial, Novelty.Empty))
  }

  private val unpublished = ConcurrentLinkedQueue<Change>()
  private val publishing = AtomicBoolean(false)

  /** Runs [f] as one transaction; when it throws, the snapshot stays as it was. */
  fun <T> changeSync(f: ChangeScope.() -> T): T {
    val result = synchronized(lock) {
      var result: Any? = null
      val (next, novelty) = db.change { result = f() }
      unpublished.add(Change(db, next, novelty))
      db = next
      result
    }
    publish()
    @Suppress("UNCHECKED_CAST")
    return result as T
  }

  /**
   * Emits the committed changes in order, outside the transaction lock: a collector resumed by the emission may need
   * a lock that the thread waiting for the transaction holds. One thread emits at a time; the others leave it theirs.
   */
  private fun publish() {
    while (unpublished.isNotEmpty() && publishing.compareAndSet(false, true)) {
      try {
        while (true) _log.tryEmit(unpublished.poll() ?: break)
      }
      finally {
        publishing.set(false)
      }
    }
  }
}

/** Where the current snapshot is read from. */
interface DbSource {
  val latest: DB
}

class FlowDbSource(val flow: StateFlow<DB>, val debugName: String) : DbSource {
  override val latest: DB get() = flow.value
}

class KernelContextElement(val transactor: Transactor, val dbSource: DbSource) :
  AbstractCoroutineContextElement(KernelContextElement) {
  companion object : CoroutineContext.Key<KernelContextElement>
}

suspend fun <T> change(f: ChangeScope.() -> T): T = transactor().changeSync(f)

suspend fun transactor(): Transactor =
  currentCoroutineContext()[KernelContextElement]?.transactor ?: error("no kernel in the coroutine context")

fun CoroutineScope.saga(body: suspend CoroutineScope.() -> Any?): Job = launch { body() }

@JvmName("sagaIn")
fun saga(scope: CoroutineScope, body: suspend CoroutineScope.() -> Any?): Job = scope.launch { body() }

fun DB.getTimestamp(): Long = timestamp

/** Reads the latest snapshot of this scope's kernel. */
fun <T> PluginScope.read(f: () -> T): T = (transactor.db as Query).asOf { f() }

/** Makes the coroutines that run with it read the transactor's latest snapshot, as a saga sees what it changed. */
fun Transactor.latestDbContextElement(): CoroutineContext.Element = queryContextElement(object : Query {
  override fun value(eid: EID, attr: Attribute<*>): Any? = db.value(eid, attr)
  override fun eidsOf(type: EntityType<*>): List<EID> = db.eidsOf(type)
  override fun entityExists(eid: EID): Boolean = db.entityExists(eid)
  override fun snapshot(): DB = db
})

/** The transactor's own latest snapshot as a source. */
fun Transactor.dbSource(): DbSource = object : DbSource {
  override val latest: DB get() = db
}
