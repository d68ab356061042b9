package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Novelty
import fleet.kernel.Change
import fleet.tracing.runtime.Span
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The kernel's log as (db, novelty, spans); the first snapshot comes with no novelty: everything is unknown. */
internal class WithKernelWithKernelInvokeSuspendInlinedMapClosure1x1(
  private val log: Flow<Change>,
) : Flow<Triple<DB, Novelty?, List<Span>>> {
  override suspend fun collect(collector: FlowCollector<Triple<DB, Novelty?, List<Span>>>) {
    // Only the first change gets a null novelty, since no earlier snapshot was seen to compare
    // against.
    var first = true
    // Spans start empty here; joining pending updates appends them.
    log.collect { change ->
      collector.emit(Triple(change.dbAfter, if (first) null else change.novelty, emptyList()))
      first = false
    }
  }
}
