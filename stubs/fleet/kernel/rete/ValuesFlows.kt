// Stand-in for fleet.kernel.rete's value flows: the value of a one-match query now, then in each new snapshot of the kernel.
package fleet.kernel.rete

import fleet.kernel.transactor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull

/** The match of the query in the kernel's latest snapshot at once, then in each new one, when it changes. */
fun <T> Query<T>.asValuesFlow(): Flow<T> = flow {
  val transactor = transactor()
  matchesIn(transactor.db).firstOrNull()?.let { emit(it) }
  emitAll(matchSets().mapNotNull { it.firstOrNull() })
}.distinctUntilChanged()
