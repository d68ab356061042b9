/*
 * Receives (db, novelty, spans) triples from the kernel log. It applies each one on the main
 * dispatcher, handing the cell map, read-tracking index, timestamp flow and db refs it holds to
 * the nested closure.
 */
package fleet.frontend.ui.db

import androidx.compose.runtime.MutableState
import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Novelty
import com.jetbrains.rhizomedb.ReadTrackingQueryAPI
import com.jetbrains.rhizomedb.defaultQuery
import fleet.tracing.runtime.Span
import fleet.util.AtomicRef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import noria.StateCell

/** Hands each new snapshot to the UI thread, where [WithKernelWithKernelClosure1x3x1] invalidates what read it. */
internal class WithKernelWithKernelClosure1x3(
  private val entityCells: HashMap<Int, HashMap<String, StateCell<Any?>>>,
  private val readTrackingIndex: ReadTrackingIndex,
  private val processedDbTimestampsStateFlow: MutableStateFlow<ProcessedDbTimestamps>,
  private val dbToRender: AtomicRef<DbWithSpans>,
  private val lastKnownDbRefState: MutableState<AtomicRef<DbWithSpans>?>,
) : FlowCollector<Triple<DB, Novelty?, List<Span>>> {
  override suspend fun emit(value: Triple<DB, Novelty?, List<Span>>) {
    val (db, novelty, spans) = value
    // On the main dispatcher, the global defaultQuery write and the nested closure both run on the
    // UI thread. emit suspends until they finish, so the next snapshot waits.
    withContext(Dispatchers.Main) {
      // This is set before the nested closure runs, so every query made there sees the new db and
      // records its reads in the index.
      defaultQuery = ReadTrackingQueryAPI(db, readTrackingIndex)
      WithKernelWithKernelClosure1x3x1(novelty, entityCells, readTrackingIndex, processedDbTimestampsStateFlow,
                                       spans, dbToRender, lastKnownDbRefState, db).invoke(this)
    }
  }
}
