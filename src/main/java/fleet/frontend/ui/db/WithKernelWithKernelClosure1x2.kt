package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Novelty
import fleet.tracing.runtime.Span

/** Joins two pending updates: the newer db, both novelties (null stays unknown) and both span lists. */
internal object WithKernelWithKernelClosure1x2 :
  (Triple<DB, Novelty?, List<Span>>, Triple<DB, Novelty?, List<Span>>) -> Triple<DB, Novelty?, List<Span>> {
  override fun invoke(
    older: Triple<DB, Novelty?, List<Span>>,
    newer: Triple<DB, Novelty?, List<Span>>,
  ): Triple<DB, Novelty?, List<Span>> {
    // If one side is unknown, the join is unknown too, because the other novelty alone would miss
    // that side's changes.
    val novelty = if (older.second == null || newer.second == null) null else older.second!! + newer.second!!
    // Spans stay in order: the older ones first.
    return Triple(newer.first, novelty, older.third + newer.third)
  }
}
