/*
 * Handles a new DB snapshot in four steps: it prunes the per-entity cell caches, invalidates the
 * tracked lambdas whose reads the change touches, advances the processed-timestamp flow, and
 * publishes the DB for rendering. When a novelty is given, only its datoms are examined. When it
 * is null, every cached entity is checked against the DB and every tracked lambda is invalidated.
 */
package fleet.frontend.ui.db

import androidx.compose.runtime.MutableState
import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Novelty
import com.jetbrains.rhizomedb.entityExists
import fleet.kernel.getTimestamp
import fleet.tracing.runtime.Span
import fleet.util.AtomicRef
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import noria.StateCell

internal class WithKernelWithKernelClosure1x3x1(
  private val novelty: Novelty?,
  private val entityCells: HashMap<Int, HashMap<String, StateCell<Any?>>>,
  private val readTrackingIndex: ReadTrackingIndex,
  private val processedDbTimestampsStateFlow: MutableStateFlow<ProcessedDbTimestamps>,
  private val spans: List<Span>,
  private val dbToRender: AtomicRef<DbWithSpans>,
  private val lastKnownDbRefState: MutableState<AtomicRef<DbWithSpans>?>,
  private val db: DB,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    if (novelty != null) {
      // remove entity hash cells for entities that were deleted in this db update
      for (datom in novelty) {
        if (datom.attr == Entity.type.attr && !datom.added) {
          entityCells.remove(datom.eid)
        }
      }
    }
    else {
      // remove entity hash cells for entities that no longer exist in the db
      for (eid in entityCells.keys.toList()) {
        if (!db.entityExists(eid)) {
          entityCells.remove(eid)
        }
      }
    }
    val lambdasToInvalidate = if (novelty != null) readTrackingIndex.query(novelty) else readTrackingIndex.all()
    if (lambdasToInvalidate.isNotEmpty()) {
      lambdasToInvalidate.forEach {
        it.invalidate("DB")
      }
      // If any lambda was invalidated, renderedTimestamp advances to this DB's timestamp.
      // Otherwise only dbTimestamp moves; the other fields are kept by copy.
      processedDbTimestampsStateFlow.update { t -> t.copy(renderedTimestamp = db.getTimestamp()) }
    } else {
      processedDbTimestampsStateFlow.update { t -> t.copy(dbTimestamp = db.getTimestamp()) }
    }
    // Spans travel with the DB only when some lambda was invalidated. For example, an empty query
    // result publishes the DB with an empty span list.
    dbToRender.updateAndGet(WithKernelWithKernelClosure1x3x1x4(db, if (lambdasToInvalidate.isNotEmpty()) spans else emptyList()))

    // The ref is stored only the first time. Later calls update the same AtomicRef in place
    // instead of replacing the state value.
    if (lastKnownDbRefState.value == null) {
      lastKnownDbRefState.value = dbToRender
    }
  }
}
