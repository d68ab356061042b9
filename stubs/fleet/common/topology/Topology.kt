// Stand-in for the in-house fleet.common.topology: the service providers of the back end, kept as entities of
// the kernel so that rete queries follow them; here the local workspace registers its in-process services.
package fleet.common.topology

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.ApiDescriptor
import fleet.kernel.rete.Query

data class ServiceProviderEntity(override val eid: EID) : Entity {
  val providerId: String by providerIdAttr
  val services: Map<ApiDescriptor<*>, Any> by servicesAttr

  companion object : EntityType<ServiceProviderEntity>(ServiceProviderEntity::class, ::ServiceProviderEntity) {
    val providerIdAttr = requiredTransient<String>("providerId")
    val servicesAttr = requiredTransient<Map<ApiDescriptor<*>, Any>>("services")
  }
}

/** One provider's implementation of an API. */
data class Service<A : Any>(val providerId: String, val api: A)

fun ChangeScope.registerServiceProvider(providerId: String, services: Map<ApiDescriptor<*>, Any>): ServiceProviderEntity =
  new(ServiceProviderEntity) {
    it[ServiceProviderEntity.providerIdAttr] = providerId
    it[ServiceProviderEntity.servicesAttr] = services
  }

@Suppress("UNCHECKED_CAST")
fun <A : Any> ServiceProviderEntity.service(api: ApiDescriptor<A>): Service<A>? =
  (services[api] as A?)?.let { Service(providerId, it) }

/** Every provider's implementation of this API, as the providers come and go. */
fun <A : Any> ApiDescriptor<A>.each(): Query<Service<A>> =
  Query { ServiceProviderEntity.all().mapNotNull { it.service(this) } }

/** The service provider registered as [providerId], if it is up. */
fun providerById(providerId: String): ServiceProviderEntity? = ServiceProviderEntity.all().firstOrNull { it.providerId == providerId }
