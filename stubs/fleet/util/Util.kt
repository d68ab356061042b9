// Stand-in for the in-house fleet.util basics: an atomic reference and the running OS.
package fleet.util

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
  val isLinux: Boolean get() = type == Type.Linux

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
