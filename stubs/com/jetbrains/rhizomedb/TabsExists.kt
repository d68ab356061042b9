// Stand-in for rhizomedb's lowered calls of exists: the entity given as the argument.
package com.jetbrains.rhizomedb

fun exists(entity: Entity): Boolean = entity.exists()
