// Stand-in for rhizomedb's lookup of an entity by an eid that may be missing.
package com.jetbrains.rhizomedb

/** The entity of [eid] in the snapshot in force; none for no eid or an eid that does not exist. */
@JvmName("entityOrNull")
fun entity(eid: EID?): Entity? = eid?.let { entity(it) }
