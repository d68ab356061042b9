// Stand-in for noria.ui.util latency reporting: spans that reach the screen are logged at debug level.
package noria.ui.util

import fleet.tracing.runtime.Span
import fleet.util.logging.logger

private val latencyLogger = logger("noria.latency")

fun reportLatency(spans: List<Span>) {
  for (span in spans) latencyLogger.debug { "${span.name}: ${(System.nanoTime() - span.startNanos) / 1_000_000} ms to render" }
}
