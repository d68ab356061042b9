/*
 * Records, as a change, when the safe quit interceptor last handled a quit.
 */
package fleet.frontend.ui

import com.jetbrains.rhizomedb.ChangeScope
import kotlin.time.Duration

internal class SafeQuitInterceptorHandleClosure(
  private val entity: SafeQuitInterceptorEntity,
  private val now: Duration,
) : (ChangeScope) -> Unit {
  override fun invoke(scope: ChangeScope) {
    // An entity already deleted is left alone, so nothing is written to it.
    if (scope.exists(entity)) scope[entity, SafeQuitInterceptorEntity.LastHandledAttr] = now
  }
}
