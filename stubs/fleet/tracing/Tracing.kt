// Stand-in for the in-house fleet.tracing: spans are named scopes with attributes, kept only for their duration.
package fleet.tracing

import fleet.tracing.runtime.Span

class SpanBuilder(val name: String) {
  val attributes = LinkedHashMap<String, String>()
  fun set(key: String, value: String) {
    attributes[key] = value
  }
}

inline fun <T> span(name: String, attributes: SpanBuilder.() -> Unit = {}, body: () -> T): T {
  val span = Span(name, SpanBuilder(name).apply(attributes).attributes, System.nanoTime())
  return body().also { span.endNanos = System.nanoTime() }
}
