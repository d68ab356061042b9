/*
 * Draws a file node's address text as a secondary-coloured label, trimmed in the middle so both
 * ends stay visible. It does this as a function object invoked with a NoriaContext.
 */
package fleet.frontend.ui.places

import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys

import noria.NoriaContext

internal class FileToTreeItemClosure1x2x1x1(private val file: File,
                                            private val colors: ItemCellColors) : (NoriaContext) -> Unit {
  override fun invoke(noriaContext: NoriaContext) {
    noriaContext.UiText(text = file.fileAddressPresentation,
                        color = colors.secondaryText,
                        style = TextStyleKeys.default,
                        trim = Trim.Middle)
  }

}
