// Stand-in for rhizomedb's lookups of the entities by an attribute's value, and of value attributes with an index.
package com.jetbrains.rhizomedb

import kotlinx.serialization.KSerializer

/** Whether an attribute's values are looked up through an index: here every lookup reads the whole snapshot. */
enum class Indexing { NOT_INDEXED, INDEXED, UNIQUE }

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

/** A required attribute of plain values written with [serializer]. */
@Suppress("UNUSED_PARAMETER")
fun <T> EntityType<*>.requiredValue(name: String, serializer: KSerializer<T>, indexing: Indexing = Indexing.NOT_INDEXED): Attribute<T> =
  Attribute("${this.name}/$name", required = true, ref = false)
