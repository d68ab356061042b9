/*
 * Draws a full-width horizontal popup separator between goto panel result list entries, inset
 * horizontally on both sides by GotoPanelPadding.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.HorizontalPopupSeparator
import noria.NoriaContext
import noria.composable

internal object GotoPanelGotoPanelResultListSeparatorClosure : (BoxScope) -> Unit {
    override fun invoke(ctx: BoxScope) {
        (ctx as NoriaContext).composable {
            HorizontalPopupSeparator(modifier = Modifier.padding(horizontal = GotoPanelPadding).fillMaxWidth())
        }
    }
}
