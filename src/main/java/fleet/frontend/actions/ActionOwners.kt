package fleet.frontend.actions

import com.jetbrains.rhizomedb.Entity
import noria.model.ActionOwnerId

/** The owner id of actions that act on [entity]. */
fun ActionOwnerId.Companion.entity(entity: Entity): ActionOwnerId = ActionOwnerId("entity/${entity.eid}")
