/*
 * Draws the marks on the editor's vertical scroll bar. invoke gathers sizes, diff stripes from
 * every EditorStripeDiffEntity, the carets and the theme colour into a thunk. The composable marks
 * then turns the thunk into a picture off the UI thread through offshoreValue, and it hands that
 * picture and the caret data to an overlay closure that draws them over the box.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import fleet.compose.theme.density
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme

import noria.NoriaContext
import noria.StateCell
import noria.composable
import noria.ui.components.editor.EditorData
import noria.ui.core.ScrollState
import noria.ui.core.hoverScrollBarThickness
import noria.ui.core.offshoreValue

/**
 * The marks on the editor's vertical scroll bar, over the height the bar moves in: the diff stripes at the left, the
 * markup's marks (drawn off the UI thread into a picture), the primary caret's line and, fainter, the other carets'.
 */
internal class EditorStripeScrollbarMarksClosure1x1(
  private val scrollState: StateCell<ScrollState>,
  private val topScrollbarPadding: Dp,
  private val bottomScrollbarPadding: Dp,
  private val editorData: EditorData,
  private val topPadding: Dp,
  private val bottomPadding: Dp,
) : (BoxScope) -> Unit {
  override fun invoke(boxScope: BoxScope) {
    // The box scope is used as the Noria context, since reading state, density and theme all go
    // through it.
    val context = boxScope as NoriaContext
    val state = context.read(scrollState)
    // Nothing is drawn until the scroll state knows its size.
    val viewport = state.scrollSize ?: return
    val density = context.density
    val theme = context.theme
    val scrollAreaWidth: Int
    val stripesHeight: Int
    val diffStripeWidth: Int
    val stripeLeftPadding: Int
    with(density) {
      scrollAreaWidth = context.hoverScrollBarThickness().roundToPx()
      // the bottom padding lets the last line scroll up (overscroll): the track still runs the whole viewport
      stripesHeight = (viewport.height - topScrollbarPadding - bottomScrollbarPadding - topPadding).roundToPx().coerceAtLeast(0)
      diffStripeWidth = 2.dp.roundToPx()
      // At density 2, the diff stripe is 4 px wide and the marks start 6 px from the left.
      stripeLeftPadding = diffStripeWidth + 1.dp.roundToPx()
    }
    // The track has no room, for example when the paddings are larger than the viewport, so
    // nothing is drawn.
    if (stripesHeight == 0) return
    val linesLayout = editorData.linesLayout
    val totalLinesHeight = linesLayout.totalHeight
    // Passed to the picture thunk and true only when the content can scroll neither forward nor
    // backward.
    val noScroll = !state.canScrollForward && !state.canScrollBackward
    // Stripes from all diff providers are concatenated in entity order.
    val stripes = EditorStripeDiffEntity.all().flatMap { it.diff.stripes(editorData) }
    val caretOffsets = editorData.mainCaret.carets.map { it.offset }
    val primaryCaretOffset = editorData.mainCaret.primaryCaret.offset
    val currentLineStripeColor = theme[ThemeKeys.editorScrollbarCaretMark]
    // The thunk captures everything the picture needs, so it can be drawn away from this
    // composition.
    val thunk = EditorStripeScrollbarMarksStripePicThunkClosure1x1x1x1(
      scrollAreaWidth, stripesHeight, density, noScroll, stripes, linesLayout, editorData.markup, editorData.text, theme,
      totalLinesHeight, diffStripeWidth, stripeLeftPadding,
    )
    context.composable {
      marks(thunk, boxScope, density, scrollAreaWidth, stripesHeight, linesLayout, primaryCaretOffset, stripeLeftPadding,
            totalLinesHeight, currentLineStripeColor, caretOffsets, editorData.markup, editorData.text, stripes)
    }
  }

  @Composable
  private fun marks(
    thunk: EditorStripeScrollbarMarksStripePicThunkClosure1x1x1x1,
    boxScope: BoxScope,
    density: androidx.compose.ui.unit.Density,
    scrollAreaWidth: Int,
    stripesHeight: Int,
    linesLayout: andel.lines.LinesLayout,
    primaryCaretOffset: Long,
    stripeLeftPadding: Int,
    totalLinesHeight: andel.lines.LineBasedHeight,
    currentLineStripeColor: androidx.compose.ui.graphics.Color,
    caretOffsets: List<Long>,
    vararg keys: Any?,
  ) {
    // offshoreValue is keyed by the width, the height, the lines layout and the extra keys: the
    // markup, the text and the stripes. The caret data is passed outside these keys.
    val stripePic = offshoreValue(scrollAreaWidth, stripesHeight, linesLayout, *keys) { thunk(it) }.value
    // The overlay closure is invoked directly on the same box scope to draw the picture and the
    // caret marks.
    EditorStripeScrollbarMarksClosure1x1x1x1(density, scrollAreaWidth, stripesHeight, stripePic, linesLayout, primaryCaretOffset,
                                             stripeLeftPadding, totalLinesHeight, currentLineStripeColor, caretOffsets)
      .invoke(boxScope)
  }
}
