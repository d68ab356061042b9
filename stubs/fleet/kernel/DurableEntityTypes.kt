// Stand-in for fleet.kernel's durable entity types: entities meant to be saved (kept in memory here), whose value
// attributes are written with a serializer.
package fleet.kernel

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import kotlinx.serialization.KSerializer
import kotlin.reflect.KClass

open class DurableEntityType<E : Entity>(entityClass: KClass<E>, factory: (com.jetbrains.rhizomedb.EID) -> E) : EntityType<E>(entityClass, factory) {
  @Suppress("UNUSED_PARAMETER")
  protected fun <T> requiredValue(name: String, serializer: KSerializer<T>, indexing: Indexing = Indexing.NOT_INDEXED): Required<T> =
    Required("${this.name}/$name")
}
