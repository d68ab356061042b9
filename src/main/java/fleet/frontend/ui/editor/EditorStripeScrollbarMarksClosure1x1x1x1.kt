/*
 * Draws caret marks on a canvas the size of the stripe area. A prerecorded picture of other
 * stripes is replayed first when present. The primary caret line is then marked in full color and
 * every other caret line in a faded copy, so caret marks sit on top.
 */
package fleet.frontend.ui.editor

import andel.lines.LineBasedHeight
import andel.lines.LinesLayout

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize

import fleet.compose.theme.graphics.applyAlpha

import org.jetbrains.skia.Picture

import noria.NoriaContext
import noria.composable

internal class EditorStripeScrollbarMarksClosure1x1x1x1(
  private val density: Density,
  private val scrollAreaWidth: Int,
  private val stripesHeight: Int,
  private val stripePic: Picture?,
  private val linesLayout: LinesLayout,
  private val primaryCaretOffset: Long,
  private val stripeLeftPadding: Int,
  private val totalLinesHeight: LineBasedHeight,
  private val currentLineStripeColor: Color,
  private val caretOffsets: List<Long>,
) : (BoxScope) -> Unit {
  /**
   * The scope passed in must also be a NoriaContext, or the cast throws ClassCastException.
   */
  override fun invoke(boxScope: BoxScope) = (boxScope as NoriaContext).composable {
    // Pixel sizes are converted to dp so the canvas covers exactly scrollAreaWidth by
    // stripesHeight pixels.
    Canvas(
      modifier = Modifier.size(with(density) { IntSize(scrollAreaWidth, stripesHeight).toSize().toDpSize() })
    ) {
      drawIntoCanvas { canvas ->
        stripePic?.let {
          canvas.nativeCanvas.drawPicture(it)
        }
        val primaryCaretLineLayout = linesLayout.line(primaryCaretOffset)
        // The stripe runs from the left padding to the right edge of the scroll area;
        // stripeMinHeight here uses the DrawScope's density.
        canvas.stripe(
          startLineTop = primaryCaretLineLayout.lineTop,
          totalLinesHeight = totalLinesHeight,
          scrollHeight = stripesHeight,
          leftPadding = stripeLeftPadding,
          width = scrollAreaWidth - stripeLeftPadding,
          color = currentLineStripeColor,
          stripeMinHeight = stripeMinHeight
        )
        // Lines equal to the primary caret's layout are skipped so its mark is not overdrawn at
        // 30% alpha; carets sharing any other line are not merged, and each one draws.
        caretOffsets.map(linesLayout::line).filter { it != primaryCaretLineLayout }.forEach {
          canvas.stripe(
            startLineTop = it.lineTop,
            totalLinesHeight = totalLinesHeight,
            scrollHeight = stripesHeight,
            leftPadding = stripeLeftPadding,
            width = scrollAreaWidth - stripeLeftPadding,
            color = currentLineStripeColor.applyAlpha(0.3f),
            stripeMinHeight = stripeMinHeight
          )
        }
      }
    }
  }
}
