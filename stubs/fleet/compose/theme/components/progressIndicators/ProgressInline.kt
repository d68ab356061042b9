// Stand-in for fleet.compose.theme.components.progressIndicators' inline progress: a thin bar running across the
// width, under a header, while something is in progress.
package fleet.compose.theme.components.progressIndicators

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.composable

/** A thin bar whose segment runs across the width while it is shown. */
@Composable
fun ProgressInline(modifier: Modifier = Modifier) {
  val color = theme[ThemeKeys.progressSpinnerAccented]
  val t = rememberInfiniteTransition("progressInline")
    .animateFloat(0f, 1f, infiniteRepeatable(tween(1200, easing = LinearEasing), RepeatMode.Restart), "offset")
  Canvas(modifier.fillMaxWidth().height(2.dp)) {
    val w = size.width * 0.3f
    val x = (size.width + w) * t.value - w
    drawRect(color, Offset(x.coerceAtLeast(0f), 0f), Size((x + w).coerceAtMost(size.width) - x.coerceAtLeast(0f), size.height))
  }
}

/** [ProgressInline] for lowered code that has a context. */
fun ProgressInline(context: NoriaContext, modifier: Modifier = Modifier) = context.composable { ProgressInline(modifier) }
