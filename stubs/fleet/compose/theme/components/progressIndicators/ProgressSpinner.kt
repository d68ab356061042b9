// Stand-in for fleet.compose.theme.components' progress spinner: an arc turning for as long as it is shown.
package fleet.compose.theme.components.progressIndicators

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import fleet.compose.theme.theme
import fleet.compose.theme.keys.ThemeKeys

enum class ProgressSpinnerType { DEFAULT, ACCENTED }

/** A spinner in the theme's accent colour ([ProgressSpinnerType.ACCENTED]) or its secondary text colour. */
@Composable
fun ProgressSpinner(type: ProgressSpinnerType = ProgressSpinnerType.DEFAULT, modifier: Modifier = Modifier) {
  val theme = theme
  val color = if (type == ProgressSpinnerType.ACCENTED) theme[ThemeKeys.progressSpinnerAccented] else theme[ThemeKeys.textSecondary]
  val angle = rememberInfiniteTransition("spinner")
    .animateFloat(0f, 360f, infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Restart), "angle")
  Canvas(modifier.size(14.dp)) {
    val width = 2.dp.toPx()
    drawArc(color.copy(alpha = 0.25f), 0f, 360f, false, style = Stroke(width))
    drawArc(color, angle.value - 90f, 100f, false, style = Stroke(width, cap = StrokeCap.Round))
  }
}
