// Stand-in for the product Compose fork's line-based heights: a height in lines as a size, given the line height.
package androidx.compose.ui.unit

import andel.lines.LineBasedHeight

fun LineBasedHeight.toHeight(lineHeight: Dp): Dp = lineHeight * toRatio()
