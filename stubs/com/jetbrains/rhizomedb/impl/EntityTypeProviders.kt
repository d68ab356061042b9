// Stand-in for rhizomedb's providers of entity types: this store takes entities of any type, so a provider only lists them.
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.EntityType

interface EntityTypeProvider {
  val entityTypes: List<EntityType<*>>
}
