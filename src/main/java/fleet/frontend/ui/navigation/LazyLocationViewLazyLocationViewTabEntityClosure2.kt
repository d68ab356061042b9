/*
 * Creates a new placeholder tab entity inside the change it is given and returns it.
 */
package fleet.frontend.ui.navigation

import com.jetbrains.rhizomedb.ChangeScope

internal object LazyLocationViewLazyLocationViewTabEntityClosure2 : (ChangeScope) -> LazyLocationViewTabEntity {
  override fun invoke(scope: ChangeScope): LazyLocationViewTabEntity = scope.new(LazyLocationViewTabEntity)
}
