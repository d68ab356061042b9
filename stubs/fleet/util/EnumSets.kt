// Stand-in for fleet.util's enum sets: the JDK's EnumSet, a set of enum values made from its elements, and two values
// of an enum as a set.
package fleet.util

typealias EnumSet<E> = java.util.EnumSet<E>

inline fun <reified E : Enum<E>> enumSetOf(vararg elements: E): EnumSet<E> =
  java.util.EnumSet.noneOf(E::class.java).apply { addAll(elements) }

operator fun <E : Enum<E>> E.plus(other: E): EnumSet<E> = java.util.EnumSet.of(this, other)
