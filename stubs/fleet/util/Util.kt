// Stand-in for the in-house fleet.util basics: an atomic reference, the running OS, multimaps and cancellation tokens.
package fleet.util

import kotlinx.coroutines.Job
import java.util.concurrent.atomic.AtomicReference

class AtomicRef<T>(initial: T) {
  private val ref = AtomicReference(initial)
  fun get(): T = ref.get()
  fun set(value: T) = ref.set(value)
  var value: T
    get() = ref.get()
    set(value) = ref.set(value)
  fun getAndUpdate(f: (T) -> T): T = ref.getAndUpdate(f)
  fun updateAndGet(f: (T) -> T): T = ref.updateAndGet(f)
  fun updateAndGet(f: java.util.function.UnaryOperator<T>): T = ref.updateAndGet(f)
  fun compareAndSet(expected: T, value: T): Boolean = ref.compareAndSet(expected, value)
}

class Os private constructor(val type: Type) {
  enum class Type { Windows, Linux, MacOS, Unknown }

  val isMac: Boolean get() = type == Type.MacOS
  val isWindows: Boolean get() = type == Type.Windows

  companion object {
    val INSTANCE: Os = System.getProperty("os.name").lowercase().let { name ->
      Os(when {
           name.startsWith("mac") -> Type.MacOS
           name.startsWith("windows") -> Type.Windows
           name.contains("linux") -> Type.Linux
           else -> Type.Unknown
         })
    }
  }
}

inline fun <T> T.letIf(condition: Boolean, f: (T) -> T): T = if (condition) f(this) else this

/** A map from a key to the values put under it. */
interface Multimap<K, V> {
  fun put(key: K, value: V)
  operator fun get(key: K): Collection<V>
  val keys: Set<K>
}

private class ArrayListMultimap<K, V> : Multimap<K, V> {
  private val map = LinkedHashMap<K, MutableList<V>>()
  override fun put(key: K, value: V) {
    map.getOrPut(key) { ArrayList() }.add(value)
  }

  override fun get(key: K): Collection<V> = map[key].orEmpty()
  override val keys: Set<K> get() = map.keys
}

fun <K, V> arrayListMultiMap(): Multimap<K, V> = ArrayListMultimap()

/** What long computations check to stop when [this] job is cancelled: the job itself. */
fun Job.cancellationToken(): Job = this
