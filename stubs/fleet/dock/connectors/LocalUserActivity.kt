// Stand-in for the in-house back end's user activity service: the local workspace keeps when the user was last active.
package fleet.dock.connectors

import fleet.api.UserActivityApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class LocalUserActivity : UserActivityApi {
  private val _lastActivity = MutableStateFlow<Long?>(null)

  /** Epoch milliseconds of the last reported activity, null before any. */
  val lastActivity: StateFlow<Long?> get() = _lastActivity

  override suspend fun userActivity(activity: Flow<Unit>) {
    activity.collect { _lastActivity.value = System.currentTimeMillis() }
  }
}
