// Stand-in for the in-house fleet.util.openmap: maps whose typed keys belong to one domain.
package fleet.util.openmap

open class Key<V, in Domain>(val name: String) {
  override fun toString(): String = name
}

class MutableBoundedOpenMap<Domain> private constructor(private val map: HashMap<Key<*, *>, Any?>) {
  @Suppress("UNCHECKED_CAST")
  operator fun <V> get(key: Key<V, Domain>): V? = map[key] as V?
  operator fun <V> set(key: Key<V, Domain>, value: V) {
    map[key] = value
  }

  fun <V> update(key: Key<V, Domain>, f: (V?) -> V) = set(key, f(get(key)))
  fun asMap(): Map<Key<*, *>, Any?> = map

  companion object {
    fun <Domain> empty(): MutableBoundedOpenMap<Domain> = MutableBoundedOpenMap(HashMap())
    fun <Domain> emptyBounded(): MutableBoundedOpenMap<Domain> = empty()
  }
}
