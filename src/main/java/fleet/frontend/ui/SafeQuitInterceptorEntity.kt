/*
 * Declares the single entity that holds the quit interceptor and its lastHandled time. Both
 * attributes are required, and SafeQuitInterceptor reads lastHandled through single().
 */
package fleet.frontend.ui

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import kotlin.time.Duration

data class SafeQuitInterceptorEntity(override val eid: Int) : Entity {
  val interceptor: SafeQuitInterceptor by InterceptorAttr
  val lastHandled: Duration by LastHandledAttr

  companion object : EntityType<SafeQuitInterceptorEntity>(SafeQuitInterceptorEntity::class, SafeQuitInterceptorEntityCompanionClosure) {
    val InterceptorAttr = requiredTransient<SafeQuitInterceptor>("interceptor")
    val LastHandledAttr = requiredTransient<Duration>("lastHandled")
  }
}
