// Stand-in for fleet.compose.theme.components' button styles by size and role, the default icon size, the icon with
// a palette, and the button lowered code calls with a context: a label and/or an icon, clicked in its action context.
package fleet.compose.theme.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import fleet.compose.foundation.FocusDataReader
import fleet.compose.foundation.focusDataReader
import fleet.compose.theme.Analytics
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.composable
import noria.model.ThemeKey
import noria.ui.events.HandlerScope

private fun ButtonStyle.sized(height: Int, padding: Int) =
  copy(decorations = decorations.copy(height = height.dp, minWidth = height.dp, horizontalPadding = padding.dp))

private val dangerColors = ButtonColors(Color(0xFFDB5C5C), Color(0xFFE06E6E), Color(0xFFC94F4F), Color.White, Color.White, Color.White)

fun primaryButtonStyle(): ButtonStyle = buttonStyle()
fun largePrimaryButtonStyle(): ButtonStyle = buttonStyle().sized(32, 18)
fun smallPrimaryButtonStyle(): ButtonStyle = buttonStyle().sized(24, 8)
fun smallButtonStyle(): ButtonStyle = buttonStyle().sized(24, 8)
fun dangerousButtonStyle(): ButtonStyle = buttonStyle().copy(colors = dangerColors)
fun smallDangerousButtonStyle(): ButtonStyle = smallButtonStyle().copy(colors = dangerColors)
fun largeGhostButtonStyle(): ButtonStyle = ghostButtonStyle().sized(32, 6)

/** The size icons are drawn at unless told otherwise. */
fun getDefaultIconSize(): DpSize = defaultIconSize

/** The icon of [key] at [size], tinted with the palette's "icon" colour, turned by [rotation] degrees. */
@Composable
fun Icon(key: ThemeKey<String>, size: DpSize = defaultIconSize, modifier: Modifier = Modifier, palette: Map<String, Color>? = null,
         rotation: State<Float>? = null) =
  Icon(key, size, modifier.rotate(rotation?.value ?: 0f), palette?.get("icon") ?: Color.Unspecified)

/** A button with [icon] and/or [text] in [style]; a click gives [onClick] the action context where the button is. */
@Suppress("UNUSED_PARAMETER")
fun Button(context: NoriaContext, text: String?, icon: ThemeKey<String>?, style: ButtonStyle, enabled: Boolean = true,
           modifier: Modifier = Modifier, analyticsMetadata: Analytics.Metadata? = null, onClick: (HandlerScope) -> Unit) = context.composable {
  val interactions = remember { MutableInteractionSource() }
  val reader = remember { FocusDataReader() }
  val c = style.colors.colors(interactions.collectIsHoveredAsState().value && enabled, interactions.collectIsPressedAsState().value && enabled)
  Row(modifier.focusDataReader(reader).defaultMinSize(style.decorations.minWidth, style.decorations.height).clip(style.decorations.shape)
        .background(c.background).hoverable(interactions, enabled).focusProperties { canFocus = false }
        .clickable(interactions, null, enabled, role = Role.Button) { onClick(HandlerScope(reader.actionContext())) }
        .padding(horizontal = style.decorations.horizontalPadding, vertical = style.decorations.verticalPadding).alpha(if (enabled) 1f else 0.4f),
      horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
    if (icon != null) if (text == null) ButtonIcon(icon, c.foreground) else Icon(icon, defaultIconSize, tint = c.foreground)
    if (text != null) BasicText(text, style = theme[TextStyleKeys.default].textStyle(c.foreground))
  }
}

/** A toggle button with [icon] (in the style's "icon" colour if it has one), shown [selected]; [focusable] false keeps it out of the focus. */
@Composable
fun ToggleButton(icon: ThemeKey<String>, modifier: Modifier, style: ToggleButtonStyle, focusable: Boolean, selected: Boolean,
                 onClick: HandlerScope.() -> Unit) {
  val interactions = remember { MutableInteractionSource() }
  val reader = remember { FocusDataReader() }
  val c = (if (selected) style.selectedColors else style.unselectedColors)
    .colors(interactions.collectIsHoveredAsState().value, interactions.collectIsPressedAsState().value)
  Row(modifier.focusDataReader(reader).defaultMinSize(style.decorations.minWidth, style.decorations.height).clip(style.decorations.shape)
        .background(c.background).hoverable(interactions).focusProperties { canFocus = focusable }
        .clickable(interactions, null, role = Role.Button) { HandlerScope(reader.actionContext()).onClick() }
        .padding(horizontal = style.decorations.horizontalPadding, vertical = style.decorations.verticalPadding),
      verticalAlignment = Alignment.CenterVertically) {
    ButtonIcon(icon, style.decorations.iconColors["icon"] ?: c.foreground)
  }
}
