// Stand-in for fleet.kernel's deprecated entity uids: a string that names an entity.
package fleet.kernel

import com.jetbrains.rhizomedb.Entity

fun Entity.deprecatedUid(): String = "entity-$eid"
