// Stand-in for the in-house fleet.kernel.rete: a reactive query over the kernel, re-evaluated on each snapshot
// that the Transactor publishes on its log.
package fleet.kernel.rete

import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.asOf
import fleet.kernel.transactor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** A set of matches that depends on the DB: [producer] reads the snapshot in force and yields them. */
class Query<out T>(private val producer: () -> Iterable<T>) {
  fun matchesIn(db: DB): Set<T> = db.asOf { producer().toSet() }
}

/** A query with one match: the value of [f]. */
fun <T> query(f: () -> T): Query<T> = Query { listOf(f()) }

/** The matches in each new snapshot of the kernel of the coroutine context, when they differ from the last ones. */
fun <T> Query<T>.matchSets(): Flow<Set<T>> = flow {
  val transactor = transactor()
  emitAll(transactor.log.map { it.dbAfter }.conflate().map { matchesIn(it) }.distinctUntilChanged())
}

/**
 * Runs [body] for each match while it stays a match: a coroutine is launched when the match appears and
 * cancelled when it goes. Returns only when cancelled.
 */
suspend fun <T> Query<T>.launchOnEach(body: suspend CoroutineScope.(T) -> Unit) {
  coroutineScope {
    val jobs = HashMap<T, Job>()
    matchSets().collect { matches ->
      (jobs.keys - matches).forEach { jobs.remove(it)!!.cancel() }
      for (match in matches) {
        if (match !in jobs) jobs[match] = launch { body(match) }
      }
    }
  }
}
