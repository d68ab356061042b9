// Stand-in for noria's memo of a lowered closure: the closure's value, kept while the values it captured stay the
// same, and computed again when a state it read changes.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package noria

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf

private class MemoHolder<T>(val captured: List<Any?>, val state: State<T>)

/**
 * The captured values of [f] (a lowered closure's fields, a captured closure standing for its own), compared to know
 * whether it is the same computation.
 */
internal fun capturedValues(f: Any): List<Any?> =
  f.javaClass.declaredFields.filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }.map {
    it.isAccessible = true
    it.get(f).let { value -> if (value is Function<*>) listOf(value.javaClass) + capturedValues(value) else value }
  }

/**
 * The value of [f], computed once and again only when a state [f] read changes or when the values [f] captured do;
 * [f] must only read (states, cells, composition locals), not add to the composition.
 */
@kotlin.internal.LowPriorityInOverloadResolution
fun <T> NoriaContext.memo(f: NoriaContext.() -> T): T = group(keyOf(f) xor 0x6d656d6f) {
  val captured = capturedValues(f)
  @Suppress("UNCHECKED_CAST")
  val stored = noriaState.loadAny() as? MemoHolder<T>
  if (stored != null && stored.captured == captured) stored.state.value
  else {
    val ctx = this
    val holder = MemoHolder(captured, derivedStateOf { ctx.f() })
    noriaState.storeAny(holder)
    holder.state.value
  }
}
