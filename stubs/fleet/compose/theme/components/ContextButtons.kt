// Stand-in for fleet.compose.theme.components' buttons as lowered code calls them on a context: ghost buttons that
// can be disabled (their click given the action context where they are), text buttons, toggle buttons by icon or
// name (with a shortcut hint), and tooltips by hint and trigger.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package fleet.compose.theme.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import fleet.compose.foundation.FocusDataReader
import fleet.compose.foundation.focusDataReader
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.composable
import noria.model.ThemeKey
import noria.model.Trigger
import noria.ui.events.HandlerScope

@Composable
private fun ContextButton(
  modifier: Modifier,
  decorations: ButtonDecorations,
  colors: ButtonColors,
  enabled: Boolean,
  onClick: (HandlerScope) -> Unit,
  content: @Composable (Color) -> Unit,
) {
  val interactions = remember { MutableInteractionSource() }
  val hovered by interactions.collectIsHoveredAsState()
  val pressed by interactions.collectIsPressedAsState()
  val reader = remember { FocusDataReader() }
  val c = colors.colors(hovered && enabled, pressed && enabled)
  Box(
    modifier
      .focusDataReader(reader)
      .defaultMinSize(decorations.minWidth, decorations.height)
      .clip(decorations.shape)
      .background(c.background, decorations.shape)
      .hoverable(interactions, enabled)
      .focusProperties { canFocus = false }
      .clickable(interactions, indication = null, enabled = enabled, role = Role.Button) { onClick(HandlerScope(reader.actionContext())) }
      .padding(horizontal = decorations.horizontalPadding, vertical = decorations.verticalPadding)
      .alpha(if (enabled) 1f else 0.4f),
    contentAlignment = Alignment.Center,
  ) {
    content(c.foreground)
  }
}

/** A button showing [icon], with no background until hovered; a click runs [onClick] in the action context of the button. */
@kotlin.internal.LowPriorityInOverloadResolution
fun NoriaContext.GhostButton(icon: ThemeKey<String>, enabled: Boolean = true, modifier: Modifier = Modifier, onClick: (HandlerScope) -> Unit) =
  composable {
    val style = ghostButtonStyle()
    ContextButton(modifier, style.decorations, style.colors, enabled, onClick) { color -> ButtonIcon(icon, color) }
  }

/** A button labelled [text]. */
fun NoriaContext.Button(text: String, enabled: Boolean = true, modifier: Modifier = Modifier, onClick: () -> Unit) = composable {
  val style = buttonStyle()
  ContextButton(modifier, style.decorations, style.colors, enabled, { onClick() }) { color ->
    BasicText(text, style = theme[TextStyleKeys.default].textStyle(color))
  }
}

/** A button showing [icon] that is on or off ([toggled]). */
@kotlin.internal.LowPriorityInOverloadResolution
fun NoriaContext.ToggleButton(
  icon: ThemeKey<String>,
  modifier: Modifier = Modifier,
  style: ToggleButtonStyle = ghostToggleButtonStyle(),
  toggled: Boolean,
  onClick: () -> Unit,
) = composable {
  ContextButton(modifier, style.decorations, if (toggled) style.selectedColors else style.unselectedColors, true, { onClick() }) { color ->
    ButtonIcon(icon, color)
  }
}

/** A button labelled [name] that is on or off ([checked]), with the hint [shortcut] after the name; [onClick] gets its action context. */
fun NoriaContext.ToggleButton(name: String, checked: Boolean, shortcut: String? = null, modifier: Modifier = Modifier, onClick: (HandlerScope) -> Unit) =
  composable {
    val style = ghostToggleButtonStyle()
    ContextButton(modifier, style.decorations, if (checked) style.selectedColors else style.unselectedColors, true, onClick) { color ->
      Row(verticalAlignment = Alignment.CenterVertically) {
        BasicText(name, style = theme[TextStyleKeys.default].textStyle(color))
        if (shortcut != null) {
          Spacer(Modifier.width(6.dp))
          BasicText(shortcut, style = theme[TextStyleKeys.default].textStyle(theme[ThemeKeys.textTertiary]))
        }
      }
    }
  }

/** A ghost button showing [icon] that is on or off ([checked]). */
fun NoriaContext.GhostToggleButton(checked: Boolean, icon: ThemeKey<String>, modifier: Modifier = Modifier, onClick: () -> Unit) =
  ToggleButton(icon, modifier, ghostToggleButtonStyle(), toggled = checked, onClick = onClick)

/** [actions] (the content) with the tooltip [text]. */
@JvmName("withTooltipActions")
@kotlin.internal.LowPriorityInOverloadResolution
fun NoriaContext.withTooltip(text: String?, actions: (NoriaContext) -> Unit) =
  withTooltip(text = text, trigger = null, tooltipContent = null, content = actions)
