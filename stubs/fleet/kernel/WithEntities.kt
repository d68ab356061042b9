// Stand-in for fleet.kernel's entity-bound work: work that is cancelled as soon as one of its entities is deleted.
package fleet.kernel

import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.entityExists
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Runs [body] while every one of [entities] exists: it is cancelled when one is deleted, and not run if one is gone. */
suspend fun <T> withEntities(vararg entities: Entity, body: suspend CoroutineScope.() -> T): T = coroutineScope {
  val transactor = transactor()
  fun gone(db: DB) = entities.any { !db.entityExists(it.eid) }
  if (gone(transactor.db)) throw CancellationException("an entity of $entities is deleted")
  val work = async { body() }
  val watch = launch {
    transactor.log.first { gone(it.dbAfter) }
    work.cancel(CancellationException("an entity of $entities is deleted"))
  }
  try {
    work.await()
  }
  finally {
    watch.cancel()
  }
}
