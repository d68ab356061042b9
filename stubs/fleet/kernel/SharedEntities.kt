// Stand-in for fleet.kernel's shared entities: entities that every front end of a workspace sees; here there is one.
package fleet.kernel

import com.jetbrains.rhizomedb.ChangeScope

/** Runs [f], which makes shared entities, in this transaction. */
fun <T> ChangeScope.shared(f: (ChangeScope) -> T): T = f(this)
