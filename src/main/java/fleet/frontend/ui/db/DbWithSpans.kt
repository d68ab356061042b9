/*
 * Pairs a database snapshot with the tracing spans collected for it.
 */
package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.DB
import fleet.tracing.runtime.Span

data class DbWithSpans(val db: DB, val spans: List<Span>)
