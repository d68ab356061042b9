// Stand-in for andel.operation: a text edit as a list of retain/insert/delete ops, composable and invertible.
package andel.operation

sealed class Op {
  data class Retain(val len: Long) : Op()
  data class Insert(val text: String) : Op()
  data class Delete(val text: String) : Op()
}

class Operation(ops: List<Op>) {
  val ops: List<Op> = normalize(ops)

  /** Length of the text this operation applies to. */
  val baseLength: Long get() = ops.sumOf { if (it is Op.Insert) 0L else it.length() }
  /** Length of the text after this operation. */
  val resultLength: Long get() = ops.sumOf { if (it is Op.Delete) 0L else it.length() }

  fun isIdentity(): Boolean = ops.all { it is Op.Retain }

  fun applyTo(string: String): String {
    require(isIdentity() || string.length.toLong() == baseLength) {
      "operation of base length $baseLength applied to text of ${string.length} chars"
    }
    val sb = StringBuilder()
    var pos = 0
    for (op in ops) when (op) {
      is Op.Retain -> { sb.append(string, pos, pos + op.len.toInt()); pos += op.len.toInt() }
      is Op.Insert -> sb.append(op.text)
      is Op.Delete -> pos += op.text.length
    }
    if (pos < string.length) sb.append(string, pos, string.length)
    return sb.toString()
  }

  /** The operation that undoes this one. */
  fun invert(): Operation = Operation(ops.map {
    when (it) {
      is Op.Retain -> it
      is Op.Insert -> Op.Delete(it.text)
      is Op.Delete -> Op.Insert(it.text)
    }
  })

  /** Where [offset] of the base text lands in the result. */
  fun transformOffset(offset: Long, stickToRight: Boolean = true): Long {
    var base = 0L
    var result = 0L
    for (op in ops) {
      when (op) {
        is Op.Retain -> {
          if (offset < base + op.len) return result + (offset - base)
          base += op.len; result += op.len
        }
        is Op.Insert -> {
          if (offset == base && !stickToRight) return result
          result += op.text.length
        }
        is Op.Delete -> {
          if (offset < base + op.text.length) return result
          base += op.text.length
        }
      }
    }
    return result + (offset - base)
  }

  override fun equals(other: Any?): Boolean = other is Operation && other.ops == ops
  override fun hashCode(): Int = ops.hashCode()
  override fun toString(): String = "Operation($ops)"

  companion object {
    fun empty(): Operation = Operation(emptyList())
  }
}

internal fun Op.length(): Long = when (this) {
  is Op.Retain -> len
  is Op.Insert -> text.length.toLong()
  is Op.Delete -> text.length.toLong()
}

private fun normalize(ops: List<Op>): List<Op> {
  val res = ArrayList<Op>(ops.size)
  for (op in ops) {
    if (op.length() == 0L) continue
    val last = res.lastOrNull()
    when {
      last is Op.Retain && op is Op.Retain -> res[res.size - 1] = Op.Retain(last.len + op.len)
      last is Op.Insert && op is Op.Insert -> res[res.size - 1] = Op.Insert(last.text + op.text)
      last is Op.Delete && op is Op.Delete -> res[res.size - 1] = Op.Delete(last.text + op.text)
      // keep deletes before inserts at the same place
      last is Op.Insert && op is Op.Delete -> {
        val prev = res.getOrNull(res.size - 2)
        res.removeAt(res.size - 1)
        if (prev is Op.Delete) res[res.size - 1] = Op.Delete(prev.text + op.text) else res.add(op)
        res.add(last)
      }
      else -> res.add(op)
    }
  }
  return res
}

/**
 * Combines two operations. When [other] applies to the result of this one, they are composed (this, then other);
 * when both apply to the same text (e.g. replacements of several ranges of one text), their edits are merged.
 */
operator fun Operation.plus(other: Operation): Operation = when {
  isIdentity() && ops.isEmpty() -> other
  other.isIdentity() && other.ops.isEmpty() -> this
  other.baseLength == resultLength -> compose(other)
  other.baseLength == baseLength -> merge(other)
  else -> throw IllegalArgumentException("operations do not fit: $this + $other")
}

/** This operation, then [other] (which applies to this one's result). */
fun Operation.compose(other: Operation): Operation =
  walk(ops, other.ops, { x, y -> if (x is Op.Delete) 1 else if (y is Op.Insert) 2 else 0 }) { xHead, yHead ->
    when {
      xHead is Op.Retain -> yHead
      yHead is Op.Retain -> xHead
      else -> null
    }
  }

/** Both operations apply to the same text and touch disjoint ranges: one operation doing both edits. */
fun Operation.merge(other: Operation): Operation =
  walk(ops, other.ops, { x, y -> if (x is Op.Insert) 1 else if (y is Op.Insert) 2 else 0 }) { xHead, yHead ->
    require(xHead is Op.Retain || yHead is Op.Retain) { "merged operations overlap" }
    if (xHead is Op.Retain) yHead else xHead
  }

/**
 * Walks [first] and [second] side by side: [lead] says which side's head goes to the result whole (1 or 2), else (0)
 * the heads are cut to the same length and [pair] gives what goes to the result for them, if anything.
 */
private fun walk(first: List<Op>, second: List<Op>, lead: (Op, Op) -> Int, pair: (Op, Op) -> Op?): Operation {
  val res = ArrayList<Op>()
  val a = ArrayDeque(first)
  val b = ArrayDeque(second)
  while (a.isNotEmpty() || b.isNotEmpty()) {
    val x = a.firstOrNull()
    val y = b.firstOrNull()
    when (if (x == null) 2 else if (y == null) 1 else lead(x, y)) {
      1 -> res.add(a.removeFirst())
      2 -> res.add(b.removeFirst())
      else -> {
        val n = minOf(x!!.length(), y!!.length())
        a.removeFirst(); x.drop(n)?.let { a.addFirst(it) }
        b.removeFirst(); y.drop(n)?.let { b.addFirst(it) }
        pair(x.take(n), y.take(n))?.let(res::add)
      }
    }
  }
  return Operation(res)
}

private fun Op.take(n: Long): Op = when (this) {
  is Op.Retain -> Op.Retain(n)
  is Op.Insert -> Op.Insert(text.substring(0, n.toInt()))
  is Op.Delete -> Op.Delete(text.substring(0, n.toInt()))
}

private fun Op.drop(n: Long): Op? = if (n >= length()) null else when (this) {
  is Op.Retain -> Op.Retain(len - n)
  is Op.Insert -> Op.Insert(text.substring(n.toInt()))
  is Op.Delete -> Op.Delete(text.substring(n.toInt()))
}
