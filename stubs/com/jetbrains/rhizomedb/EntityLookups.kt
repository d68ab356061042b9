// Stand-in for rhizomedb's lookups of entities: by an eid that may be missing, and by the value of one of their
// attributes.
package com.jetbrains.rhizomedb

/** The entity of [eid] in the snapshot in force; none for no eid or an eid that does not exist. */
@JvmName("entityOrNull")
fun entity(eid: EID?): Entity? = eid?.let { entity(it) }

/** The entity whose [attr] is [value] in the snapshot in force, if any. */
fun <T> entity(attr: Attribute<T>, value: T): Entity? {
  val query = currentQuery()
  val eid = query.snapshot().entities.keys.firstOrNull { query.value(it, attr) == value } ?: return null
  return entity(eid)
}

/** The entities whose [attr] is [value] in the snapshot in force, oldest first. */
fun <T> entities(attr: Attribute<T>, value: T): List<Entity> {
  val query = currentQuery()
  return query.snapshot().entities.keys.sorted().filter { query.value(it, attr) == value }.mapNotNull { entity(it) }
}

/** The entities whose value of this attribute is [value]. */
@JvmName("entitiesOf")
fun <T> Attribute<T>.entities(value: T): List<Entity> = entities(this, value)

/** One entity whose [attr] (not unique among entities) is [value], the oldest; none when no entity has it. */
fun <T> entityOnNonUniqueAttribute(attr: Attribute<T>, value: T): Entity? = entities(attr, value).firstOrNull()
