// Stand-in for fleet.api.navigation's lazy locations service: a provider resolves its lazy locations into locations.
package fleet.api.navigation

import fleet.api.ApiDescriptor
import fleet.api.LazyLocation
import fleet.api.Location
import fleet.api.RpcResult

interface LazyLocationApi {
  suspend fun resolveLazyLocation(lazyLocation: LazyLocation): RpcResult<Location>

  companion object : ApiDescriptor<LazyLocationApi>("LazyLocationApi")
}
