// Stand-in for fleet.common.user's users: the people of a collaboration session, each with a name; one is this
// front end's own user.
package fleet.common.user

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.currentQuery

data class UserEntity(override val eid: Int) : Entity {
  val name: String by nameAttr
  val username: String get() = name
  val isLocal: Boolean get() = currentQuery().value(eid, localAttr) == true

  companion object : EntityType<UserEntity>(UserEntity::class, ::UserEntity) {
    val nameAttr = requiredTransient<String>("name")
    val localAttr = optionalTransient<Boolean>("local")
  }
}

/** The user of this front end, made on first use. */
fun ChangeScope.localUser(): UserEntity =
  UserEntity.all().firstOrNull { it.isLocal } ?: new(UserEntity) {
    it[UserEntity.nameAttr] = System.getProperty("user.name") ?: "user"
    it[UserEntity.localAttr] = true
  }
