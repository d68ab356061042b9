// Stand-in for fleet.kernel's lookup of entities by a durable uid: no entity of this build carries one.
package fleet.kernel

import com.jetbrains.rhizomedb.Entity
import fleet.util.UID

/** The entity of type [T] recorded under [uid]; none is, in this build. */
@Suppress("UNUSED_PARAMETER")
inline fun <reified T : Entity> byUidOrNull(uid: UID): T? = null
