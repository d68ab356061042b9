package fleet.frontend.ui.navigation

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.currentQuery

/** The placeholder of a lazy location while it is resolved; [errorMessage] tells why it could not be. */
data class LazyLocationViewTabEntity(override val eid: Int) : Entity {
  /**
   * Empty string while no message is stored.
   */
  val errorMessage: String get() = currentQuery().value(eid, errorMessageAttr) as String? ?: ""

  companion object : EntityType<LazyLocationViewTabEntity>(LazyLocationViewTabEntity::class, ::LazyLocationViewTabEntity) {
    /**
     * Optional, so it may be absent; errorMessage falls back to empty in that case.
     */
    val errorMessageAttr = optionalTransient<String>("errorMessage")
  }
}
