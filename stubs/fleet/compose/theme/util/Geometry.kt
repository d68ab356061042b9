// Stand-in for fleet.compose.theme.util's geometry helpers.
package fleet.compose.theme.util

/** Half of [end], rounded away from 0: the middle of the span from 0 to [end]. */
fun middle(end: Int): Int = if (end >= 0) (end + 1) / 2 else (end - 1) / 2
