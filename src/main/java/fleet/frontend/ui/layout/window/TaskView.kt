/*
 * Draws a task view centred in its space: an icon, a line of text with an optional spinner, and a
 * smaller summary below, all in fixed grey tones. Loc holds the workspace connection texts, and
 * noriaLoc reads one by calling its lambda. Icons builds a 16 by 16 outline icon once, on first
 * use.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Fixed English texts, read through noriaLoc.
 */
internal object Loc {
  object WorkspaceClient {
    val connectingToWorkspace: String = "Connecting to workspace…"
    val connectingToWorkspaceHint: String = "The window opens as soon as the workspace is ready"
  }
}

/** The text of a message of [Loc]. */
internal fun noriaLoc(message: () -> String): String = message()

internal object Icons {
  // by lazy builds the vector on first read and keeps it; its stroke uses TextColor.
  val Workspace: ImageVector by lazy {
    // A viewport of 16 by 16 units on a 16 dp size makes one path unit one dp.
    ImageVector.Builder("Workspace", 16.dp, 16.dp, 16f, 16f)
      .addPath(addPathNodes("M1.5 3.5h4.5l1.5 1.5h7v8h-13z"), stroke = SolidColor(TextColor), strokeLineWidth = 1f)
      .build()
  }
}

/**
 * TextColor is used for the main text, the icon stroke and the spinner; SummaryColor is used only
 * for the summary.
 */
private val TextColor = Color(0xFFB0B0B0)
private val SummaryColor = Color(0xFF808080)

/** A task under way, centred in the space it is given: its icon, what it does and a word on it, with a spinner while [showProgress]. */
@Composable
internal fun TaskView(icon: ImageVector, text: String, summary: String, showProgress: Boolean) {
  // Children stack 8 dp apart, and the group is centred both ways within the full space.
  Column(Modifier.fillMaxSize(), Arrangement.spacedBy(8.dp, Alignment.CenterVertically), Alignment.CenterHorizontally) {
    Image(icon, contentDescription = null, Modifier.size(32.dp))
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      // Without progress the text stands alone in the row, with no space kept for the spinner.
      if (showProgress) {
        Spinner()
      }
      BasicText(text, style = TextStyle(color = TextColor, fontSize = 14.sp))
    }
    BasicText(summary, style = TextStyle(color = SummaryColor, fontSize = 12.sp))
  }
}

@Composable
private fun Spinner() {
  // The angle runs linearly from 0 to 360 over 1000 ms and then restarts, so the arc turns once a
  // second.
  val angle by rememberInfiniteTransition().animateFloat(0f, 360f, infiniteRepeatable(tween(1000, easing = LinearEasing)))
  Canvas(Modifier.size(14.dp)) {
    // The arc starts at the animated angle and sweeps 270 degrees, leaving a quarter gap that
    // shows the turning.
    drawArc(TextColor, angle, 270f, useCenter = false, style = Stroke(1.5.dp.toPx()))
  }
}
