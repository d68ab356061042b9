/*
 * Defines a database entity holding a list of recent action IDs, declared with requiredTransient
 * and read through a delegated property.
 */
package fleet.frontend.ui.gotoPanel

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.util.bifurcan.List
import noria.model.ActionId

data class RecentActions(override val eid: Int) : Entity {
  companion object : EntityType<RecentActions>(RecentActions::class, RecentActionsCompanionClosure) {
    val ActionIDsAttr = requiredTransient<List<ActionId>>("actionIDs")
  }

  val actionIDs: List<ActionId> by ActionIDsAttr
}
