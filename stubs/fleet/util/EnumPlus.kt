// Stand-in for fleet.util's enum sums: two values of an enum as a set.
package fleet.util

import java.util.EnumSet

operator fun <E : Enum<E>> E.plus(other: E): EnumSet<E> = EnumSet.of(this, other)
