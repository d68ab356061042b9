/*
 * Entity type for the About dialog, built from an entity id by its companion.
 */
package fleet.frontend.ui.about

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

internal data class AboutDialogEntity(override val eid: Int) : Entity {
  companion object : EntityType<AboutDialogEntity>(AboutDialogEntity::class, ::AboutDialogEntity)
}
