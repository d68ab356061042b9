// Stand-in for fleet.kernel.rete's flow of matches: each match of a query as the kernel's snapshots change.
package fleet.kernel.rete

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transform

/** A match of a query. */
class Match<out T>(val value: T)

/** The matches of the query in each new snapshot of the kernel of the coroutine context, when they change. */
fun <T> Query<T>.matchesFlow(): Flow<Match<T>> = matchSets().transform { matches -> matches.forEach { emit(Match(it)) } }
