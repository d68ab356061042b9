// Stand-in for the blur of the product's Compose: an opaque blur keeps within the component's bounds.
package androidx.compose.ui.draw

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

fun Modifier.blur(radius: Dp, isOpaque: Boolean): Modifier =
  blur(radius, if (isOpaque) BlurredEdgeTreatment.Rectangle else BlurredEdgeTreatment.Unbounded)
