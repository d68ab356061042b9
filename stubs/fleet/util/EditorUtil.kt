// Stand-in for fleet.util's multimaps and cancellation tokens.
package fleet.util

import kotlinx.coroutines.Job

/** A map from a key to the values put under it. */
interface Multimap<K, V> {
  fun put(key: K, value: V)
  operator fun get(key: K): Collection<V>
  val keys: Set<K>
}

private class ArrayListMultimap<K, V> : Multimap<K, V> {
  private val map = LinkedHashMap<K, MutableList<V>>()
  override fun put(key: K, value: V) {
    map.getOrPut(key) { ArrayList() }.add(value)
  }

  override fun get(key: K): Collection<V> = map[key].orEmpty()
  override val keys: Set<K> get() = map.keys
}

fun <K, V> arrayListMultiMap(): Multimap<K, V> = ArrayListMultimap()

/** What long computations check to stop when [this] job is cancelled: the job itself. */
fun Job.cancellationToken(): Job = this
