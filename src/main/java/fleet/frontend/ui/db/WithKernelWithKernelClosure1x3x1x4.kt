/*
 * Replaces the db of a DbWithSpans and appends the new spans after the ones it already holds.
 */
package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.DB
import fleet.tracing.runtime.Span
import java.util.function.UnaryOperator

internal class WithKernelWithKernelClosure1x3x1x4(
  private val db: DB,
  private val spans: List<Span>,
) : UnaryOperator<DbWithSpans> {
  override fun apply(old: DbWithSpans): DbWithSpans = DbWithSpans(db, old.spans + spans)
}
