// Stand-in for fleet.util's enum sets: a set of enum values made from its elements.
package fleet.util

import java.util.EnumSet

inline fun <reified E : Enum<E>> enumSetOf(vararg elements: E): EnumSet<E> =
  EnumSet.noneOf(E::class.java).apply { addAll(elements) }
