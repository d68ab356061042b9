// Stand-in for fleet.compose.theme.graphics' colour helpers.
package fleet.compose.theme.graphics

import androidx.compose.ui.graphics.Color

/** This colour with its alpha multiplied by [alpha]. */
fun Color.applyAlpha(alpha: Float): Color = if (this == Color.Unspecified) this else copy(alpha = this.alpha * alpha)
