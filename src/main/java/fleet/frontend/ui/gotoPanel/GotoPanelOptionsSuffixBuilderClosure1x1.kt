/*
 * Builds the suffix row of toggle buttons for a goto provider's search options, one per option in
 * provider order. Each button shows the option's icon and tooltip, takes its toggled state from
 * the shared state map, and gets a click handler built from that same map and option.
 */
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ToggleButton
import fleet.compose.theme.components.ToggleButtonStyle
import fleet.compose.theme.components.modifiers.tooltip
import noria.NoriaRowScope
import noria.StateCell
import noria.scope

internal class GotoPanelOptionsSuffixBuilderClosure1x1(private val provider: GotoProvider<*>, private val state: Map<GotoProviderSearchOption, StateCell<Boolean>>, private val style: ToggleButtonStyle) : (NoriaRowScope) -> Unit {
    override fun invoke(c: NoriaRowScope) {
        with(c) {
            for (option in provider.options) {
                // Each option gets its own keyed scope, so the button and spacer created for it
                // are grouped under that option.
                scope(option) {
                    val icon = option.icon
                    // Options with no cell in the state map render as untoggled; otherwise the
                    // value is read through the row scope.
                    val toggled = state[option]?.let { cell -> c.read(cell) } ?: false
                    ToggleButton(
                        icon,
                        Modifier.tooltip(option.tooltipText),
                        style = style,
                        toggled = toggled,
                        onClick = GotoPanelOptionsSuffixBuilderClosure1x1x1x1(state, option)
                    )
                    // Spacing between toggle buttons, none after the last one
                    if (option != provider.options.last()) {
                        // options is non-empty whenever the loop body runs, so the last() call
                        // above cannot throw here.
                        Spacer(Modifier.width(4.dp))
                    }
                }
            }
        }
    }
}
