// Stand-in for fleet.util.openmap's operations on whole maps: two maps merged, and a map built by its entries.
@file:Suppress("EXTENSION_SHADOWED_BY_MEMBER")

package fleet.util.openmap

@Suppress("UNCHECKED_CAST")
private fun <Domain> MutableBoundedOpenMap<Domain>.copy(): MutableBoundedOpenMap<Domain> {
  val result = MutableBoundedOpenMap.empty<Domain>()
  for ((k, v) in asMap()) result[k as Key<Any?, Domain>] = v
  return result
}

/** The entries of both maps, [other]'s winning; neither map changes. */
@Suppress("UNCHECKED_CAST")
operator fun <Domain> MutableBoundedOpenMap<Domain>.plus(other: MutableBoundedOpenMap<*>): MutableBoundedOpenMap<Domain> =
  copy().also { result -> for ((k, v) in other.asMap()) result[k as Key<Any?, Domain>] = v }

/** A map of the entries [build] sets. */
fun <Domain> OpenMap(build: MutableBoundedOpenMap<Domain>.() -> Unit): MutableBoundedOpenMap<Domain> =
  MutableBoundedOpenMap.empty<Domain>().apply(build)

