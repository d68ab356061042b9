// Stand-in for the in-house fleet.util.openmap: maps whose typed keys belong to one domain, their read view with its
// value bound, and operations on whole maps (two maps merged, a map built by its entries).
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

  operator fun contains(key: Key<*, Domain>): Boolean = map.containsKey(key)

  /** A copy of this map with [value] under [key]; this map stays as it is. */
  fun <V> assoc(key: Key<V, Domain>, value: V): MutableBoundedOpenMap<Domain> = MutableBoundedOpenMap<Domain>(HashMap(map)).also { it.map[key] = value }

  /** The entries of both maps, [other]'s winning; neither map changes. */
  operator fun plus(other: MutableBoundedOpenMap<*>): MutableBoundedOpenMap<Domain> =
    MutableBoundedOpenMap<Domain>(HashMap(map)).also { it.map.putAll(other.map) }

  /** A copy of this map, to be read only from now on. */
  fun persistent(): MutableBoundedOpenMap<Domain> = MutableBoundedOpenMap(HashMap(map))

  companion object {
    fun <Domain> empty(): MutableBoundedOpenMap<Domain> = MutableBoundedOpenMap(HashMap())
    fun <Domain> emptyBounded(): MutableBoundedOpenMap<Domain> = empty()
    @JvmName("emptyBoundedOf")
    fun <Domain, V> emptyBounded(): MutableBoundedOpenMap<Domain> = empty()

    /** A map of the entries of [map], keys of any domain (it takes any key; add it to a map of its domain). */
    @Suppress("UNCHECKED_CAST")
    fun <K, V> from(map: Map<K, V>): MutableBoundedOpenMap<Nothing> = MutableBoundedOpenMap(HashMap(map as Map<Key<*, *>, Any?>))
  }
}

@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias BoundedOpenMap<Domain, V> = MutableBoundedOpenMap<Domain>

/** The entries of both maps, [other]'s winning; neither map changes: the member [MutableBoundedOpenMap.plus], under a name an import reaches. */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
operator fun <Domain> MutableBoundedOpenMap<Domain>.plus(other: MutableBoundedOpenMap<*>): MutableBoundedOpenMap<Domain> = this + other

/** A map of the entries [build] sets. */
fun <Domain> OpenMap(build: MutableBoundedOpenMap<Domain>.() -> Unit): MutableBoundedOpenMap<Domain> =
  MutableBoundedOpenMap.empty<Domain>().apply(build)
