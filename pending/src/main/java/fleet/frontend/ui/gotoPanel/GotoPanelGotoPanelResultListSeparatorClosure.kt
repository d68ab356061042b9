package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.HorizontalPopupSeparator

internal object GotoPanelGotoPanelResultListSeparatorClosure : (BoxScope) -> Unit {
    override fun invoke(ctx: BoxScope) {
        with(ctx) {
            HorizontalPopupSeparator(modifier = Modifier.padding(horizontal = gotoPanelPadding).fillMaxWidth())
        }
    }
}
