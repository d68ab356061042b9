// Stand-in for fleet.kernel's deprecated entity uids: a string that names an entity, and a user's id as older code
// compares users by.
package fleet.kernel

import com.jetbrains.rhizomedb.Entity
import fleet.common.user.UserEntity

fun Entity.deprecatedUid(): String = "entity-$eid"

fun UserEntity.deprecatedUid(): String = "user-$eid"
