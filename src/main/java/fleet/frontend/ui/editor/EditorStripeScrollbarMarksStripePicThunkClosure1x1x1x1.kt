/*
 * Records a Skia picture of the editor scrollbar's marker stripes: first the diff stripes along
 * the left edge, then markup stripes for the lines that carry coloured markup. Each call to invoke
 * opens its own PictureRecorder sized scrollAreaWidth by stripesHeight and draws through a
 * RenderContext that wraps the recording canvas. Diff stripes are skipped when noScroll is set or
 * stripes is null. Markup is drawn in one forward pass that walks the layout lines and the markup
 * intervals side by side, taking intervals only while they start inside the current line.
 */
package fleet.frontend.ui.editor

import andel.intervals.IntervalsQuery
import andel.lines.LineBasedHeight
import andel.lines.LinesLayout
import andel.text.Text
import andel.text.line
import andel.text.textLine

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toRect

import fleet.compose.theme.keys.textAttrs
import fleet.compose.theme.text.TextAttributes
import fleet.compose.theme.toSkija

import kotlinx.coroutines.yield

import noria.model.Theme
import noria.model.components.editor.MarkupData
import noria.model.components.editor.SemanticMarkup
import noria.ui.core.OffshoreContext
import noria.ui.core.RenderContext

import org.jetbrains.skia.Picture
import org.jetbrains.skia.PictureRecorder

internal class EditorStripeScrollbarMarksStripePicThunkClosure1x1x1x1(
  private val scrollAreaWidth: Int,
  private val stripesHeight: Int,
  private val density: Density,
  private val noScroll: Boolean,
  private val stripes: List<EditorStripeDiff.Stripe>?,
  private val linesLayout: LinesLayout,
  private val markup: IntervalsQuery<Long, MarkupData>,
  private val text: Text,
  private val theme: Theme,
  private val totalLinesHeight: LineBasedHeight,
  private val diffStripeWidth: Int,
  private val stripeLeftPadding: Int,
) : suspend (OffshoreContext) -> Picture {

  override suspend fun invoke(offshoreContext: OffshoreContext): Picture {
    val recorder = PictureRecorder()
    // The recorder is closed in finally whether drawing finishes, throws, or is cancelled at a
    // yield.
    return try {
      val placement = IntRect(offset = IntOffset.Zero, size = IntSize(scrollAreaWidth, stripesHeight))
      val skCanvas = recorder.beginRecording(placement.toSkija())
      val renderContext = RenderContext(skCanvas, density)
      val canvas = renderContext._canvas
      with(renderContext) {
        if (!noScroll) {
          stripes?.forEach { diff ->
            val fromLine = linesLayout.line(text.view().textLine(minOf(diff.fromLine, text.lineCount - 1L).line).toChar)
            val toLine = linesLayout.line(text.view().textLine(minOf(diff.fromLine + diff.lineCount, text.lineCount - 1L).line).toChar)
            val toLineTop = toLine.lineTop
            // This is the difference between the two layout tops, not a count of text lines, and
            // stripe uses it as the stripe's extent.
            val linesCount = (toLineTop - fromLine.lineTop)
            // Diff stripes start at x 0 and are diffStripeWidth wide. Markup stripes start at
            // stripeLeftPadding instead.
            canvas.stripe(fromLine.lineTop,
                          totalLinesHeight,
                          stripesHeight,
                          0,
                          diffStripeWidth,
                          theme[diff.color],
                          renderContext.stripeMinHeight,
                          linesCount)
          }
        }
        val lines = linesLayout.lines(0L)
        // withIndex pairs each interval with its position, so the yield below fires on every
        // hundredth interval.
        val intervals = markup.asIterable().iterator().withIndex()
        if (intervals.hasNext()) {
          // The first interval is taken before the line loop. The while condition always tests
          // this pending interval.
          var (nextIntervalIndex, nextInterval) = intervals.next()
          var previousRect: IntRect? = null
          lines@ for (currentLine in lines) {
            // This is reset for each line, so a higher layer can only override a stripe from the
            // same line. previousRect carries over across lines, so the spacing check also spans
            // lines.
            var previousAttributes: TextAttributes? = null
            // process every interval starting on the current line
            while (nextInterval.from >= currentLine.from && nextInterval.from <= currentLine.to) {
              // let other coroutines run every 100 intervals
              if (nextIntervalIndex % 100 == 0) {
                yield()
              }
              when (val data = nextInterval.data) {
                is SemanticMarkup -> {}
                else -> {
                  val currentAttributes = theme.textAttrs(data.attributesKey())
                  // A null colour means the markup draws no stripe.
                  val color = stripeColor(currentAttributes)
                  when (color) {
                    null -> Unit
                    else -> {
                      // Each markup stripe is one line tall and reaches from stripeLeftPadding to
                      // the right edge.
                      val rect = stripeRect(currentLine.lineTop,
                                            stripeLeftPadding,
                                            totalLinesHeight,
                                            stripesHeight,
                                            LineBasedHeight.ONE_LINE,
                                            scrollAreaWidth - stripeLeftPadding,
                                            renderContext.stripeMinHeight)
                      // a stripe with a higher layer at the same position overrides the previous one
                      val shouldRepaint = previousAttributes != null && previousRect == rect && currentAttributes.layer > previousAttributes!!.layer
                      // a stripe too close to the previous one is skipped
                      val tooClose = previousRect != null && (rect.bottom - previousRect!!.top) < 4.dp.roundToPx()
                      // If 4.dp rounds to 4px and the previous top is 100, a rect with bottom 103
                      // is skipped unless it is the same rect with a higher layer.
                      if (shouldRepaint || !tooClose) {
                        canvas.drawStripe(rect.toRect(), color)
                        previousAttributes = currentAttributes
                        previousRect = rect
                      }
                    }
                  }
                }
              }
              if (!intervals.hasNext()) {
                // Once the intervals run out, the remaining lines are not visited.
                break@lines
              }
              val next = intervals.next()
              nextIntervalIndex = next.index
              nextInterval = next.value
            }
          }
        }
      }
      // The picture is taken here, before finally closes the recorder.
      recorder.finishRecordingAsPicture()
    } finally {
      recorder.close()
    }
  }
}
