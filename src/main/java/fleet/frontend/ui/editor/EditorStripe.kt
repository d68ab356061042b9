/*
 * Maps editor line positions onto a scrollbar-height strip and draws rounded marks there.
 * Canvas.stripe turns a line's top and line span into a rectangle through stripeRect, then paints
 * it with drawStripe. scrollbarMarks reads editor data and paddings inside a boundary and passes
 * them to a top-end aligned Box closure. stripeColor picks a mark color from text attributes.
 */
package fleet.frontend.ui.editor

import andel.lines.LineBasedHeight

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toRect

import fleet.compose.foundation.drawRRect
import fleet.compose.theme.components.scrollbarIslandPadding
import fleet.compose.theme.text.TextAttributes
import fleet.compose.theme.util.round
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.new

import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.ui.components.editor.EditorData
import noria.ui.core.boundary
import noria.ui.core.ScrollState

/**
 * Creates a new EditorStripeDiffEntity in the contribution scope and stores the given diff under
 * diffAttr.
 */
fun ContributionScope.editorStripeDiff(editorStripeDiff: EditorStripeDiff) {
  new(EditorStripeDiffEntity) {
    it.set(EditorStripeDiffEntity.diffAttr, editorStripeDiff)
  }
}

internal fun Canvas.stripe(
  startLineTop: LineBasedHeight,
  totalLinesHeight: LineBasedHeight,
  scrollHeight: Int,
  leftPadding: Int,
  width: Int,
  color: Color,
  stripeMinHeight: Int,
  linesCount: LineBasedHeight = LineBasedHeight.ONE_LINE,
) {
  val rect = stripeRect(
    startLineTop = startLineTop,
    leftPadding = leftPadding,
    totalLinesHeight = totalLinesHeight,
    scrollHeight = scrollHeight,
    linesCount = linesCount,
    width = width,
    minHeight = stripeMinHeight
  )
  drawStripe(rect.toRect(), color)
}

internal fun stripeRect(
  startLineTop: LineBasedHeight,
  leftPadding: Int,
  totalLinesHeight: LineBasedHeight,
  scrollHeight: Int,
  linesCount: LineBasedHeight,
  width: Int,
  minHeight: Int,
): IntRect {
  // Top is the line's share of all line height scaled to the strip: a start ratio of 50 over a
  // total of 200 on a 400 px strip gives top 100.
  val top = ((startLineTop.toRatio() / totalLinesHeight.toRatio()) * scrollHeight).round()
  // One line is subtracted, so a single-line mark gets height 0 here and relies on the minimum
  // height below.
  val height = (((linesCount - LineBasedHeight.ONE_LINE).toRatio() / totalLinesHeight.toRatio()) * scrollHeight).round()
  return IntRect(leftPadding, top, leftPadding + width, top + height.coerceAtLeast(minHeight))
}

// Corners are rounded with half of the stripe height
internal fun Canvas.drawStripe(rect: Rect, color: Color) {
  drawRRect(rect,
            color,
            rect.height / 2,
            rect.height / 2,
            rect.height / 2,
            rect.height / 2)
}

/**
 * Minimum stripe height, 2 dp converted to whole pixels for the receiver's density.
 */
internal val Density.stripeMinHeight: Int
  get() = 2.dp.roundToPx()

@Composable
fun NoriaContext.scrollbarMarks(
  editorDataCell: State<EditorData>,
  scrollState: StateCell<ScrollState>,
  topPaddingCell: State<Dp>,
  bottomPaddingCell: Cell<Dp>,
) {
  boundary {
    val editorData = editorDataCell.value
    val topPadding = topPaddingCell.value
    val bottomPadding = read(bottomPaddingCell)
    // Top and bottom island paddings come from the same call; only the top one pads the Box, while
    // both are passed to the content.
    val topScrollbarPadding = scrollbarIslandPadding()
    val bottomScrollbarPadding = scrollbarIslandPadding()
    Box(this,
      modifier = Modifier.padding(top = topScrollbarPadding),
      contentAlignment = Alignment.TopEnd,
      content = EditorStripeScrollbarMarksClosure1x1(
        scrollState,
        topScrollbarPadding,
        bottomScrollbarPadding,
        editorData,
        topPadding,
        bottomPadding
      )
    )
  }
}

/**
 * Falls back from the explicit scrollbar mark color to the decoration, foreground and then
 * background color, and is null if none is set.
 */
fun stripeColor(attr: TextAttributes): Color? =
  attr.scrollbarMarkColor ?: attr.decoration?.color ?: attr.foregroundColor ?: attr.backgroundColor
