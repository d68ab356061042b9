/*
 * Passes the activity flow, fed by window events, to the userActivity call of the service's API.
 * invoke suspends until that call returns.
 */
package fleet.frontend.ui.root

import fleet.api.UserActivityApi
import fleet.common.topology.Service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

internal class UserActivityReporterUserActivityReporterClosure2x1(
  private val userActivityFlow: MutableSharedFlow<Unit>,
) : suspend (CoroutineScope, Service<UserActivityApi>) -> Unit {
  override suspend fun invoke(scope: CoroutineScope, service: Service<UserActivityApi>) {
    service.api.userActivity(userActivityFlow)
  }
}
