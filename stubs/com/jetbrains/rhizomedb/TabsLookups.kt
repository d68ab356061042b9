// Stand-in for rhizomedb's lookup of an entity by the value of one of its attributes.
package com.jetbrains.rhizomedb

/** The entity whose [attr] is [value] in the snapshot in force, if any. */
fun <T> entity(attr: Attribute<T>, value: T): Entity? {
  val query = currentQuery()
  val eid = query.snapshot().entities.keys.firstOrNull { query.value(it, attr) == value } ?: return null
  return entity(eid)
}
