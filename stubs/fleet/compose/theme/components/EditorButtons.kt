// Stand-in for fleet.compose.theme.components' ghost, labelled and toggle buttons and their styles, plain text,
// and the focus ring drawn around a focused component.
package fleet.compose.theme.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.toFontFeatureSettings
import fleet.compose.theme.theme
import noria.model.ThemeKey

/** A button with no background until hovered. */
fun ghostButtonStyle(): ButtonStyle = ButtonStyle(
  ButtonDecorations(shape = RoundedCornerShape(4.dp), height = 24.dp, minWidth = 24.dp, horizontalPadding = 4.dp, verticalPadding = 2.dp),
  ButtonColors(Color.Transparent, Color(0xFF393B40), Color(0xFF43454A), Color(0xFFCED0D6), Color(0xFFDFE1E5), Color(0xFFFFFFFF)),
)

/** The default, filled button. */
fun buttonStyle(): ButtonStyle = ButtonStyle(
  ButtonDecorations(shape = RoundedCornerShape(4.dp), height = 28.dp, minWidth = 72.dp, horizontalPadding = 14.dp, verticalPadding = 4.dp),
  ButtonColors(Color(0xFF3574F0), Color(0xFF4A84F2), Color(0xFF3369D6), Color.White, Color.White, Color.White),
)

/** The look of a button that is on ([selectedColors]) or off ([unselectedColors]). */
data class ToggleButtonStyle(
  val decorations: ButtonDecorations,
  val unselectedColors: ButtonColors,
  val selectedColors: ButtonColors,
)

fun ghostToggleButtonStyle(): ToggleButtonStyle = ToggleButtonStyle(
  ButtonDecorations(shape = RoundedCornerShape(4.dp), height = 24.dp, minWidth = 24.dp, horizontalPadding = 4.dp, verticalPadding = 2.dp),
  ButtonColors(Color.Transparent, Color(0xFF393B40), Color(0xFF43454A), Color(0xFFCED0D6), Color(0xFFDFE1E5), Color(0xFFFFFFFF)),
  ButtonColors(Color(0xFF25324D), Color(0xFF2E436E), Color(0xFF2E436E), Color(0xFF548AF7), Color(0xFF6B9BFA), Color(0xFF6B9BFA)),
)

@Composable
private fun StyledButton(
  modifier: Modifier,
  decorations: ButtonDecorations,
  colors: ButtonColors,
  onClick: () -> Unit,
  content: @Composable (Color) -> Unit,
) {
  val interactions = remember { MutableInteractionSource() }
  val hovered by interactions.collectIsHoveredAsState()
  val pressed by interactions.collectIsPressedAsState()
  val c = colors.colors(hovered, pressed)
  Box(
    modifier
      .defaultMinSize(decorations.minWidth, decorations.height)
      .clip(decorations.shape)
      .background(c.background, decorations.shape)
      .hoverable(interactions)
      .clickable(interactions, indication = null, role = Role.Button, onClick = onClick)
      .padding(horizontal = decorations.horizontalPadding, vertical = decorations.verticalPadding),
    contentAlignment = Alignment.Center,
  ) {
    content(c.foreground)
  }
}

/** A button showing [icon], with no background until hovered. */
@Composable
fun GhostButton(icon: ThemeKey<String>, modifier: Modifier = Modifier, style: ButtonStyle = ghostButtonStyle(), onClick: () -> Unit) =
  StyledButton(modifier, style.decorations, style.colors, onClick) { color -> Icon(icon, defaultIconSize, tint = color) }

/** A button labelled [text], drawn in [style]. */
@Composable
fun Button(modifier: Modifier, text: String, style: ButtonStyle, onClick: () -> Unit) =
  StyledButton(modifier, style.decorations, style.colors, onClick) { color ->
    BasicText(text, style = theme[TextStyleKeys.default].textStyle(color).copy(fontFeatureSettings = style.decorations.features.toFontFeatureSettings()))
  }

/** A button showing [icon] that is on or off ([isSelected]); a click runs [onClick]. */
@Composable
fun ToggleButton(
  icon: ThemeKey<String>,
  modifier: Modifier = Modifier,
  style: ToggleButtonStyle = ghostToggleButtonStyle(),
  isSelected: Boolean,
  onClick: () -> Unit,
) = StyledButton(modifier, style.decorations, if (isSelected) style.selectedColors else style.unselectedColors, onClick) { color ->
  Icon(icon, defaultIconSize, tint = color)
}

/** A button labelled [text] that is on or off ([isSelected]). */
@Composable
fun ToggleButton(
  text: String,
  modifier: Modifier = Modifier,
  style: ToggleButtonStyle = ghostToggleButtonStyle(),
  isSelected: Boolean,
  onClick: () -> Unit,
) = StyledButton(modifier, style.decorations, if (isSelected) style.selectedColors else style.unselectedColors, onClick) { color ->
  BasicText(text, style = theme[TextStyleKeys.default].textStyle(color).copy(fontFeatureSettings = style.decorations.features.toFontFeatureSettings()))
}

/** [text] in the default UI style, in [color] (the secondary text colour when unspecified). */
@Composable
fun Text(text: String, modifier: Modifier = Modifier, color: Color = Color.Unspecified) {
  val c = if (color == Color.Unspecified) theme[ThemeKeys.textSecondary] else color
  BasicText(text, modifier, style = theme[TextStyleKeys.default].textStyle(c))
}

/** A ring of [color] around the component, in [shape], while [focused]. */
fun Modifier.focusRing(focused: Boolean, shape: Shape, color: Color): Modifier =
  if (focused) border(2.dp, color, shape) else this
