// Stand-in for fleet.common.user's users: the people of a collaboration session, each with a name.
package fleet.common.user

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

data class UserEntity(override val eid: Int) : Entity {
  val name: String by nameAttr

  companion object : EntityType<UserEntity>(UserEntity::class, ::UserEntity) {
    val nameAttr = requiredTransient<String>("name")
  }
}
