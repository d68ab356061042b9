/*
 * Renders a simplified tab header whose label is always the fixed scope name passed in, laid out
 * in a row.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Row
import fleet.compose.theme.text.TextSpec
import noria.NoriaContext
import noria.ui.components.tabs.TabState
import noria.ui.components.tabs.TabStateColors
import noria.ui.components.tabs.tabNonJumpingLabelText

internal class GotoPanelSimplifiedHeaderClosure4x1(private val scopeNameAsHeaderText: String) : (NoriaContext, TabStateColors, TextSpec, TabState) -> Unit {
    override fun invoke(c: NoriaContext, colors: TabStateColors, textSpec: TextSpec, tabState: TabState) {
        with(c) {
            // Only colors.text is used; textSpec and tabState are ignored, so the label looks the
            // same in every tab state.
            c.Row(content = {
                tabNonJumpingLabelText(scopeNameAsHeaderText, colors.text, false, true)
            })
        }
    }
}
