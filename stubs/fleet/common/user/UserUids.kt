// Stand-in for fleet.kernel's user ids: a user's id as older code compares users by.
package fleet.kernel

import fleet.common.user.UserEntity

fun UserEntity.deprecatedUid(): String = "user-$eid"
