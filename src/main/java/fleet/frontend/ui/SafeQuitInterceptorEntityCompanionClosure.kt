/*
 * Builds the safe quit interceptor entity for a given entity id.
 */
package fleet.frontend.ui

internal object SafeQuitInterceptorEntityCompanionClosure : (Int) -> SafeQuitInterceptorEntity {
  override fun invoke(eid: Int): SafeQuitInterceptorEntity = SafeQuitInterceptorEntity(eid)
}
