// Stand-in for fleet.kernel's sagas tied to an entity: the work stops when the entity is deleted.
package fleet.kernel

import com.jetbrains.rhizomedb.Entity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Launches [body]; with an [entity], it runs while the entity exists (it is cancelled once the entity is deleted). */
fun CoroutineScope.saga(entity: Entity?, body: suspend CoroutineScope.() -> Any?): Job =
  if (entity == null) launch { body() } else launch { withEntities(entity) { body() } }

/** Launches [body] while every one of [entities] exists. */
fun CoroutineScope.saga(vararg entities: Entity, body: suspend CoroutineScope.() -> Any?): Job = launch { withEntities(*entities) { body() } }
