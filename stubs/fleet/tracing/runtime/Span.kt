// Stand-in for the in-house fleet.tracing.runtime span record.
package fleet.tracing.runtime

class Span(val name: String, val attributes: Map<String, String>, val startNanos: Long) {
  var endNanos: Long = 0
}
