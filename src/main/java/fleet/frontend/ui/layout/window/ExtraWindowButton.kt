/*
 * Entity type keyed by an integer id, with a companion EntityType that builds instances.
 */
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

class ExtraWindowButton(override val eid: Int) : Entity {
  companion object : EntityType<ExtraWindowButton>(ExtraWindowButton::class, ::ExtraWindowButton)
}
