// Stand-in for fleet.kernel.rete's query combinators: dropping null matches, and waiting for, following or flowing matches.
package fleet.kernel.rete

import com.jetbrains.rhizomedb.currentQuery
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transform

/** The query without its null matches. */
fun <T : Any> Query<T?>.filterNotNull(): Query<T> = Query { matchesIn(currentQuery().snapshot()).filterNotNull() }

/** Runs [f] for each new match as the matches change; returns only when cancelled. */
suspend fun <T> Query<T>.collect(f: suspend (T) -> Unit) {
  var seen = emptySet<T>()
  matchSets().collect { matches ->
    for (match in matches) if (match !in seen) f(match)
    seen = matches
  }
}

/** The first match that [predicate] accepts, waiting for one. */
suspend fun <T> Query<T>.first(predicate: (T) -> Boolean = { true }): T =
  matchSets().map { matches -> matches.firstOrNull(predicate) }.first { it != null }!!

/** A match of a query. */
class Match<out T>(val value: T)

/** The matches of the query in each new snapshot of the kernel of the coroutine context, when they change. */
fun <T> Query<T>.matchesFlow(): Flow<Match<T>> = matchSets().transform { matches -> matches.forEach { emit(Match(it)) } }
