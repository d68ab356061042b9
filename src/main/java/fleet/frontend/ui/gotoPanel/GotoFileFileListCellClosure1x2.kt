/*
 * Draws a goto-file cell's path text in the secondary text color, with the matched fragments
 * highlighted and any overflow trimmed from the start.
 */
package fleet.frontend.ui.gotoPanel

import andel.text.TextRange
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatchingFragments
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.TextMatching
import fleet.frontend.ui.withPathTooltip
import noria.NoriaContext

internal class GotoFileFileListCellClosure1x2(val gotoFileItem: GotoFileItem,
                                              val colors: ItemCellColors,
                                              val filePathFragments: List<TextRange>,
                                              val fullPath: String) : (NoriaContext) -> Unit {

  override fun invoke(c: NoriaContext) {
    // The tooltip closure is built from the item itself, not from the fullPath string shown here.
    withPathTooltip(c, GotoFileFileListCellClosure1x2x1(gotoFileItem)) {
      // Each match range is converted to Int offsets for highlighting, so a range from 4 to 9
      // becomes TextMatching.Range(4, 9) over fullPath.
      UiText(this,
             content = buildStringWithMatchingFragments(this, fullPath,
                                                        highlight = filePathFragments.map { m -> TextMatching.Range(m.start.toInt(), m.end.toInt()) },
                                                        textColor = colors.secondaryText),
             textStyle = TextStyleKeys.Default,
             trim = Trim.Start)
    }
  }
}
