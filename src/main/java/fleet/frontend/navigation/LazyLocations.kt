package fleet.frontend.navigation

import com.jetbrains.rhizomedb.Entity
import fleet.api.LazyLocation

/** The view type of placeholders of lazy locations, which open the resolved location in their place. */
val lazyLocationViewTypeId: ViewTypeId = ViewTypeId("lazyLocation")

data class LazyLocationViewLocation(val lazyLocation: LazyLocation) {
  companion object {
    private val serializer = stringSerializer<LazyLocationViewLocation>(
      "fleet.frontend.navigation.LazyLocationViewLocation",
      write = { "${it.lazyLocation.providerId}\u0000${it.lazyLocation.title}\u0000${it.lazyLocation.data}" },
      read = { s -> s.split('\u0000').let { LazyLocationViewLocation(LazyLocation(it[0], it.getOrElse(1) { "" }, it.getOrElse(2) { "" })) } },
    )

    fun serializer() = serializer
  }
}

/** The view that shows [entity]. */
fun viewEntity(entity: Entity): ViewEntity<*>? = ViewEntity.all().firstOrNull { it.userEntity == entity }

/** The view that shows this entity. */
@JvmName("viewEntityOf")
fun Entity.viewEntity(): ViewEntity<*>? = viewEntity(this)
