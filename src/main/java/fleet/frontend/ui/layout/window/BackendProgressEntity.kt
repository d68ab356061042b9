package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.BackendProgress
import fleet.kernel.change
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/** A task running in the background, shown by the progress indicator of the window header while it exists. */
data class BackendProgressEntity(override val eid: Int) : Entity {
  val progress: BackendProgress by ProgressAttr

  companion object : EntityType<BackendProgressEntity>(BackendProgressEntity::class, ::BackendProgressEntity) {
    val ProgressAttr = requiredTransient<BackendProgress>("progress")
  }
}

/** What a task shown by [withBackendProgress] reports of itself as it goes. */
fun interface BackendProgressReporter {
  suspend fun report(fraction: Double?, details: String?)
}

/** Runs [body] shown as the background progress [title]; the progress goes away when [body] ends, however it ends. */
suspend fun <T> withBackendProgress(title: String, body: suspend (BackendProgressReporter) -> T): T {
  // The entity exists before body starts, so the indicator shows from the first moment.
  val entity = change {
    BackendProgressEntity.new { it[BackendProgressEntity.ProgressAttr] = BackendProgress(title) }
  }
  try {
    return body { fraction, details ->
      change {
        // A report that arrives after the finally block has deleted the entity changes nothing.
        if (exists(entity)) entity[BackendProgressEntity.ProgressAttr] = entity.progress.copy(fraction = fraction, details = details)
      }
    }
  }
  finally {
    // Without NonCancellable, a cancelled body would also cancel this change, and the indicator
    // would stay.
    withContext(NonCancellable) { change { delete(entity) } }
  }
}
