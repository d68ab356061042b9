/*
 * Fills a result row with the line preview, which is highlighted and takes the free width, then a
 * path:line label. The preview loses its leading whitespace and the match offsets shift by the
 * same count, and SearchResultHighlightContent picks which text to show.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import fleet.api.FileDescriptor
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.UiText
import fleet.compose.theme.text.FontFeatureTag
import fleet.compose.theme.text.fontFeaturesOf
import fleet.frontend.places.FindInPathItem
import fleet.util.offset8to16
import noria.NoriaContext
import noria.ui.withModifier

internal class SearchResultRowContent(
  private val item: FindInPathItem,
  private val colors: ItemCellColors,
  private val shortNames: Map<FileDescriptor, String>,
) : Function1<RowScope, kotlin.Unit> {
  override fun invoke(rowScope: RowScope): kotlin.Unit {
  val line: String =  item.match.linePreview
  val trimmed: String= line.trimStart()
  val spacesRemoved: Int=line.length - trimmed.length
  // Offsets go through offset8to16 only when the presentation sets requiresOffsetsPatching;
  // otherwise the match start and end are used as given.
  val (start: Int, end: Int)= if (item.presentation.requiresOffsetsPatching)offset8to16(line, item.match.linePreviewMatchStart) to offset8to16(line, item.match.linePreviewMatchEnd) else item.match.linePreviewMatchStart to item.match.linePreviewMatchEnd
  val trimmedStart: Int=start-spacesRemoved
  // For "    foo()" with a match at 4..7, spacesRemoved is 4, so the trimmed offsets are 0..3.
  val trimmedEnd: Int=end-spacesRemoved
    val context = rowScope as NoriaContext
    context.withModifier(with(rowScope) { Modifier.weight(1f) }, SearchResultHighlightContent(
      trimmedStart = trimmedStart,
      trimmedEnd = trimmedEnd,
      trimmed = trimmed,
      colors = colors,
      line = line,
      start = start,
      end = end
    ))

    // Falls back to the presentation's file name when shortNames has no entry. The line shows as
    // lineNumber + 1 and uses tabular digits.
    val shortPath = shortNames[item.match.fileDescriptor] ?: item.presentation.fileName
    context.UiText(shortPath + ":" + (item.match.lineNumber + 1), colors.secondaryText, featureSettings = fontFeaturesOf(FontFeatureTag.tnum))
  }
}
