// Stand-in for fleet.common's smart mode records: how smart mode of a workspace was turned on (by the user or not).
package fleet.common

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

data class SmartModeInitiationType(val changedByUser: Boolean)

data class SmartModeInitiationTypeEntity(override val eid: Int) : Entity {
  val workspace: Workspace by workspaceAttr
  val smartModeInitiationType: SmartModeInitiationType? by smartModeInitiationTypeAttr

  companion object : EntityType<SmartModeInitiationTypeEntity>(SmartModeInitiationTypeEntity::class, ::SmartModeInitiationTypeEntity) {
    val workspaceAttr = requiredTransient<Workspace>("workspace")
    val smartModeInitiationTypeAttr = optionalTransient<SmartModeInitiationType>("smartModeInitiationType")
  }
}

/** Smart mode (code analysis by the back end) is on: never in this front end, which has no analysis back end. */
val Workspace.smartModeEnabled: Boolean get() = false
