// Stand-in for andel.intervals: persistent intervals over text offsets (a sorted list), with queries.
package andel.intervals

import andel.operation.Operation

data class Interval<out K, out V>(
  val id: K,
  val from: Long,
  val to: Long,
  val data: V,
  val closedLeft: Boolean = false,
  val closedRight: Boolean = false,
) {
  val length: Long get() = to - from
  fun isCollapsed(): Boolean = from == to
}

interface IntervalsQuery<K, out V> {
  /** Intervals intersecting [from, to] (ends included), by start offset. */
  fun query(from: Long, to: Long): Sequence<Interval<K, V>>

  /** All intervals, by start offset. */
  fun asIterable(): Iterable<Interval<K, V>>

  fun findById(id: K): Interval<K, V>? = asIterable().firstOrNull { it.id == id }

  fun isEmpty(): Boolean = !asIterable().iterator().hasNext()

  /** Both queries as one. */
  operator fun plus(other: IntervalsQuery<K, @UnsafeVariance V>): IntervalsQuery<K, V> {
    val parts = (if (this is CompositeQuery<K, V>) parts else listOf(this)) +
                (if (other is CompositeQuery<K, V>) other.parts else listOf(other))
    return if (parts.size == 1) parts[0] else CompositeQuery(parts)
  }

  companion object {
    fun <K, V> empty(): IntervalsQuery<K, V> = CompositeQuery(emptyList())
  }
}

private val byStart: Comparator<Interval<*, *>> = compareBy<Interval<*, *>> { it.from }.thenBy { it.to }

internal class CompositeQuery<K, V>(val parts: List<IntervalsQuery<K, V>>) : IntervalsQuery<K, V> {
  override fun query(from: Long, to: Long): Sequence<Interval<K, V>> = when (parts.size) {
    0 -> emptySequence()
    1 -> parts[0].query(from, to)
    else -> parts.flatMap { it.query(from, to) }.sortedWith(byStart).asSequence()
  }

  override fun asIterable(): Iterable<Interval<K, V>> = when (parts.size) {
    0 -> emptyList()
    1 -> parts[0].asIterable()
    else -> parts.flatMap { it.asIterable() }.sortedWith(byStart)
  }
}

/** Persistent intervals sorted by start; every change returns a new value. */
class Intervals<K, V> private constructor(
  private val sorted: List<Interval<K, V>>,
  val keepingCollapsed: Boolean,
) : IntervalsQuery<K, V> {
  val size: Int get() = sorted.size

  override fun query(from: Long, to: Long): Sequence<Interval<K, V>> =
    sorted.asSequence().takeWhile { it.from <= to }.filter { it.to >= from }

  override fun asIterable(): Iterable<Interval<K, V>> = sorted

  override fun findById(id: K): Interval<K, V>? = sorted.firstOrNull { it.id == id }

  fun add(interval: Interval<K, V>): Intervals<K, V> = addAll(listOf(interval))

  fun add(id: K, from: Long, to: Long, data: V, closedLeft: Boolean = false, closedRight: Boolean = false): Intervals<K, V> =
    add(Interval(id, from, to, data, closedLeft, closedRight))

  fun addAll(intervals: Collection<Interval<K, V>>): Intervals<K, V> {
    if (intervals.isEmpty()) return this
    val ids = intervals.mapTo(HashSet()) { it.id }
    val kept = sorted.filter { it.id !in ids }
    return Intervals((kept + intervals).sortedWith(byStart), keepingCollapsed)
  }

  fun remove(id: K): Intervals<K, V> = removeAll(listOf(id))

  fun removeAll(ids: Collection<K>): Intervals<K, V> {
    val set = ids.toHashSet()
    return Intervals(sorted.filter { it.id !in set }, keepingCollapsed)
  }

  fun update(id: K, f: (Interval<K, V>) -> Interval<K, V>?): Intervals<K, V> {
    val old = findById(id) ?: return this
    val new = f(old)
    val without = remove(id)
    return if (new == null) without else without.add(new)
  }

  /** The intervals after a text edit: ends move with the text; collapsed intervals are dropped unless kept. */
  fun edit(operation: Operation): Intervals<K, V> {
    if (operation.isIdentity() || sorted.isEmpty()) return this
    val moved = sorted.mapNotNull { interval ->
      val newFrom = moveOffset(operation, interval.from, stickToRight = !interval.closedLeft)
      val newTo = moveOffset(operation, interval.to, stickToRight = interval.closedRight).coerceAtLeast(newFrom)
      val result = interval.copy(from = newFrom, to = newTo)
      if (!keepingCollapsed && result.isCollapsed() && !interval.isCollapsed()) null else result
    }
    return Intervals(moved.sortedWith(byStart), keepingCollapsed)
  }

  fun clear(): Intervals<K, V> = Intervals(emptyList(), keepingCollapsed)

  override fun equals(other: Any?): Boolean =
    other is Intervals<*, *> && other.sorted == sorted && other.keepingCollapsed == keepingCollapsed
  override fun hashCode(): Int = sorted.hashCode()
  override fun toString(): String = "Intervals($sorted)"

  class Factory internal constructor(private val keepingCollapsed: Boolean) {
    fun <K, V> empty(): Intervals<K, V> = Intervals(emptyList(), keepingCollapsed)
    fun <K, V> fromIntervals(intervals: Collection<Interval<K, V>>): Intervals<K, V> = empty<K, V>().addAll(intervals)
  }

  companion object {
    private val DROPPING = Factory(false)
    private val KEEPING = Factory(true)
    fun droppingCollapsed(): Factory = DROPPING
    fun keepingCollapsed(): Factory = KEEPING
  }
}

private fun moveOffset(operation: Operation, offset: Long, stickToRight: Boolean): Long =
  operation.transformOffset(offset, stickToRight)

fun <T> Iterable<T>.toReversedList(): List<T> = toMutableList().also { it.reverse() }
fun <T> Sequence<T>.toReversedList(): List<T> = toMutableList().also { it.reverse() }
