// Stand-in for fleet.compose.theme.util's rounding of pixel sizes.
package fleet.compose.theme.util

import kotlin.math.roundToInt

fun Float.ceil(): Float = kotlin.math.ceil(this)

fun Float.round(): Int = roundToInt()
