// Stand-in for noria.model's data model: typed data keys and the action context that maps them to values.
package noria.model

open class DataKey<T>(val name: String) {
  override fun toString(): String = name
}

/** What the focused component and its parents put under data keys; actions read their requirements from it. */
class ActionContext(private val data: Map<DataKey<*>, Any?>) {
  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: DataKey<T>): T? = data[key] as T?
  fun <T> has(key: DataKey<T>): Boolean = data[key] != null
  fun plus(other: ActionContext): ActionContext = ActionContext(data + other.data)

  /** This context with [value] under [key]; [priority] is kept for the callers that give one (a later put wins). */
  fun <T> put(key: DataKey<T>, value: T, priority: Int = 0): ActionContext = ActionContext(data + (key to value))
  val keys: Set<DataKey<*>> get() = data.keys

  companion object {
    val EMPTY: ActionContext = ActionContext(emptyMap())
  }
}
