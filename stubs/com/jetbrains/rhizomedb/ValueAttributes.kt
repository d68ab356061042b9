// Stand-in for rhizomedb's writable delegated attributes and lookups of an entity by the value of a unique attribute.
package com.jetbrains.rhizomedb

import kotlin.reflect.KProperty

operator fun <T> Attribute<T>.setValue(thisRef: Entity, property: KProperty<*>, value: T) = currentChangeScope().set(thisRef, this, value)

/** The entity of type [E] whose (unique) attribute is [value]; none when no entity has it. */
@Suppress("UNCHECKED_CAST")
fun <E : Entity, T> Attributes<E>.Required<T>.entity(value: T): E? = entities(this, value).firstOrNull() as E?
