/*
 * Renders the shortcut label shown beside a goto tab's title, padded 4 dp from the start and
 * colored by the tab's current visual state.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.ui.components.shortcutLabel
import noria.ui.components.tabs.TabState
import noria.ui.withModifier

internal class GotoPanelGotoPanelTabHeaderClosure1x1(val baseScope: GotoProviderFactory<*>, val tabState: TabState) : (AnimatedVisibilityScope) -> Unit {
    override fun invoke(animateVisibilityScope: AnimatedVisibilityScope) {
        with(animateVisibilityScope as NoriaContext) {
            withModifier(modifier = Modifier.padding(start = 4.dp)) {
                // The trigger is force-unwrapped, so this header must only be built for provider
                // factories that have a trigger; a null trigger throws NullPointerException.
                val gotoTrigger = baseScope.trigger!!
                // Hint color follows the tab's visual state
                val textColor = when (tabState) {
                    TabState.Inactive -> theme.get(ThemeKeys.tabHintDefault)
                    TabState.Hovered -> theme.get(ThemeKeys.tabHintHovered)
                    // Active and ActiveFocused share the selected hint color, so keyboard focus
                    // does not change the label's look.
                    TabState.Active -> theme.get(ThemeKeys.tabHintSelected)
                    TabState.ActiveFocused -> theme.get(ThemeKeys.tabHintSelected)
                }
                shortcutLabel(gotoTrigger, textColor)
            }
        }
    }
}
