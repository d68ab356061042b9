/*
 * Renders a Noria body against the latest queued database snapshot: under an interceptor sharing
 * the read-tracking index and last-rendered ref, it takes the pending snapshot and spans, reports
 * their latency, records the snapshot, then runs a read-tracked query at it through a nested
 * closure.
 */
package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.ReadTrackingQueryAPI
import com.jetbrains.rhizomedb.asOf
import fleet.util.AtomicRef
import kotlinx.coroutines.flow.MutableStateFlow
import noria.NoriaContext
import noria.withLambdaInterceptor
import noria.wrap
import noria.ui.util.reportLatency

internal class WithKernelWithKernelClosure2x2x2(
  private val body: (NoriaContext) -> Unit,
  private val nextDbToRenderRef: AtomicRef<DbWithSpans>,
  private val lastRenderedDb: AtomicRef<DB>,
  private val readTrackingIndex: ReadTrackingIndex,
  private val processedDbTimestampsStateFlow: MutableStateFlow<ProcessedDbTimestamps>,
) : (NoriaContext) -> Unit {
  override fun invoke(ctx: NoriaContext) {
    ctx.withLambdaInterceptor(WithKernelWithKernelClosure2x2x2x1(readTrackingIndex, lastRenderedDb)) {
      wrap(body) { body ->
        // take the pending spans for this render, keeping the db for the next one
        val dbWithSpansToRender = nextDbToRenderRef.getAndUpdate { DbWithSpans(it.db, emptyList()) }
        val dbToRender = dbWithSpansToRender.db

        // The spans were just cleared in the ref, so they are reported once; a rerender with no
        // new snapshot reports an empty list.
        reportLatency(dbWithSpansToRender.spans)

        // Set before querying, so the interceptor built above, which holds this same ref, can see
        // the snapshot being rendered.
        lastRenderedDb.set(dbToRender)

        ReadTrackingQueryAPI(dbToRender, readTrackingIndex).asOf(
          WithKernelWithKernelClosure2x2x2x2x1x1(dbToRender, body, this, processedDbTimestampsStateFlow)
        )
      }
    }
  }
}
