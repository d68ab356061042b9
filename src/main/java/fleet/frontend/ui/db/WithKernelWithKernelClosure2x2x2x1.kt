/*
 * Records the DB reads of tracked lambdas in the read tracking index. Destroy runs the cleanup
 * against the last rendered DB, then drops the lambda's tracking.
 */
package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.asOf
import fleet.util.AtomicRef
import noria.LambdaInterceptor

class WithKernelWithKernelClosure2x2x2x1 internal constructor(
  private val readTrackingIndex: ReadTrackingIndex,
  private val lastRenderedDb: AtomicRef<DB>,
) : LambdaInterceptor {
  override fun <T> execute(id: Int, invalidate: (Any) -> Unit, block: () -> T): T {
    val lambdaInfo = ReadTrackingIndex.LambdaInfo(id, invalidate)
    // Saving current and restoring it in finally keeps nested executions correct, even when the
    // block throws.
    val prevCurrent = readTrackingIndex.current
    readTrackingIndex.current = lambdaInfo
    try {
      val result: T = block()
      // The index is updated only on normal return.
      readTrackingIndex.updateIndex(lambdaInfo)
      return result
    }
    finally {
      readTrackingIndex.current = prevCurrent
    }
  }

  override fun destroy(id: Int, f: () -> Unit) {
    lastRenderedDb.get().asOf { f() }
    readTrackingIndex.forget(id)
  }
}
