/*
 * Draws the match preview with its range highlighted, after newlines are passed through replaceIn
 * with '⏎'.
 */
package fleet.frontend.ui.gotoPanel

import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.cellTextWithHighlighter
import noria.NoriaContext

internal class SearchResultHighlightContent(
  private val trimmedStart: Int,
  private val trimmedEnd: Int,
  private val trimmed: String,
  private val colors: ItemCellColors,
  private val line: String,
  private val start: Int,
  private val end: Int,
) : Function1<NoriaContext, kotlin.Unit> {
  override fun invoke(context: NoriaContext): kotlin.Unit {
    when {
      // The trimmed text is used only when the shifted offsets fit it. For example, a start of 2
      // in a line indented by 4 gives a trimmedStart of -2, so the full line and its original
      // offsets are used instead.
      trimmedStart in (0..trimmedEnd) && trimmedEnd < trimmed.length ->
        context.cellTextWithHighlighter(replaceIn(trimmed, '\n', '⏎', trimmedStart, trimmedEnd), trimmedStart, trimmedEnd, colors)
      else ->
        context.cellTextWithHighlighter(replaceIn(line, '\n', '⏎', start, end), start, end, colors)
    }
  }
}
