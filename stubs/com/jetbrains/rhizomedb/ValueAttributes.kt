// Stand-in for rhizomedb's value attributes: writable delegated attributes, required attributes of plain values (with
// or without an index), and lookups of an entity by the value of a unique attribute.
package com.jetbrains.rhizomedb

import kotlinx.serialization.KSerializer
import kotlin.reflect.KProperty

operator fun <T> Attribute<T>.setValue(thisRef: Entity, property: KProperty<*>, value: T) = currentChangeScope().set(thisRef, this, value)

/** Whether an attribute's values are looked up through an index: here every lookup reads the whole snapshot. */
enum class Indexing { NOT_INDEXED, INDEXED, UNIQUE }

/** A required attribute of plain values written with [serializer]. */
@Suppress("UNUSED_PARAMETER")
fun <T> EntityType<*>.requiredValue(name: String, serializer: KSerializer<T>, indexing: Indexing = Indexing.NOT_INDEXED): Attribute<T> =
  Attribute("${this.name}/$name", required = true, ref = false)

/** The entity of type [E] whose (unique) attribute is [value]; none when no entity has it. */
@Suppress("UNCHECKED_CAST")
fun <E : Entity, T> Attributes<E>.Required<T>.entity(value: T): E? = entities(this, value).firstOrNull() as E?
