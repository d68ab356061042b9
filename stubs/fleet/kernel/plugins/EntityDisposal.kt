// Stand-in for fleet.kernel.plugins' disposal hooks: work to do once an entity is deleted.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.Entity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Runs [f] in [scope] once this entity no longer exists in the kernel's snapshots. */
fun Entity.onDispose(scope: PluginScope, f: () -> Unit) {
  val entity = this
  scope.launch {
    scope.transactor.log.first { change -> !change.dbAfter.entityExists(entity.eid) && change.dbBefore.entityExists(entity.eid) }
    f()
  }
}
