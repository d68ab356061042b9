/*
 * Runs the body inside a tracing span tagged with the rendered DB's timestamp. It then schedules
 * completedTimestamp to be set to that same timestamp when the frame completes. The dbContext
 * argument is not used, because the DB comes from the constructor.
 */
package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.ReadTrackingQueryAPI
import fleet.kernel.getTimestamp
import fleet.tracing.span
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import noria.NoriaContext
import noria.ui.loop.onFrameCompletion

internal class WithKernelWithKernelClosure2x2x2x2x1x1(
  private val dbToRender: DB,
  private val body: (NoriaContext) -> Unit,
  private val context: NoriaContext,
  private val processedDbTimestampsStateFlow: MutableStateFlow<ProcessedDbTimestamps>,
) : Function1<DbContext<ReadTrackingQueryAPI>, Unit> {
  override fun invoke(dbContext: DbContext<ReadTrackingQueryAPI>) {
    // Both the span tag and the completion update read dbToRender, which is fixed at construction.
    // So they report the same timestamp even if a newer DB is rendered before the frame finishes.
    span("withKernel", { set("ts", dbToRender.getTimestamp().toString()) }) {
      body(context)
      // record the timestamp of the db once the frame rendering it is complete
      context.onFrameCompletion {
        // copy keeps dbTimestamp and renderedTimestamp unchanged.
        processedDbTimestampsStateFlow.update { t -> t.copy(completedTimestamp = dbToRender.getTimestamp()) }
      }
    }
  }
}
