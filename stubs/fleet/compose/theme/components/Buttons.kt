// Stand-in for fleet.compose.theme.components' buttons and their styles: the shape, size and colours of a button in
// each state, the ghost, default, tiny and toggle styles, and ghost, icon, labelled and toggle buttons.
package fleet.compose.theme.components

import androidx.compose.foundation.background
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
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.FontFeatureTag
import fleet.compose.theme.text.toFontFeatureSettings
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.composable
import noria.model.ThemeKey

/** The colours a button draws itself and its content with, in the state it is in. */
data class Colors(val background: Color, val foreground: Color)

/** A button's background and text colours at rest, hovered and pressed. */
data class ButtonColors(
  val default: Color,
  val hovered: Color,
  val pressed: Color,
  val textColorDefault: Color,
  val textColorHovered: Color,
  val textColorPressed: Color,
  /** The colour of the button's icon or text where one colour is asked for. */
  val foreground: Color = textColorDefault,
) {
  /** The background at rest. */
  val background: Color get() = default

  fun colors(hovered: Boolean, pressed: Boolean): Colors = when {
    pressed -> Colors(this.pressed, textColorPressed)
    hovered -> Colors(this.hovered, textColorHovered)
    else -> Colors(default, textColorDefault)
  }
}

data class ButtonDecorations(
  val shape: Shape = RoundedCornerShape(4.dp),
  val height: Dp = 28.dp,
  val minWidth: Dp = 28.dp,
  val horizontalPadding: Dp = 6.dp,
  val verticalPadding: Dp = 4.dp,
  val features: Map<FontFeatureTag, Int> = emptyMap(),
  /** Colours of the icon by palette name ("icon"), over the colours of the state. */
  val iconColors: Map<String, Color> = emptyMap(),
)

data class ButtonStyle(val decorations: ButtonDecorations, val colors: ButtonColors)

/** Button colours given as the product's 21 colours of a button's states: the first six are the background at rest,
 * hovered and pressed, then the foreground at rest, hovered and pressed; the others (borders, focus, disabled and
 * selected states, shadow) are not drawn by these buttons. */
@Suppress("UNUSED_PARAMETER")
fun ButtonColors(
  defaultBackground: Color, defaultBackgroundHovered: Color, defaultBackgroundPressed: Color,
  defaultForeground: Color, defaultForegroundHovered: Color, defaultForegroundPressed: Color,
  defaultBorder: Color, defaultBorderHovered: Color, defaultBorderPressed: Color,
  focusedBackground: Color, focusedBorder: Color, focusedOutline: Color,
  disabledBackground: Color, disabledForeground: Color, disabledBorder: Color,
  selectedBackground: Color, selectedBackgroundHovered: Color, selectedBackgroundPressed: Color,
  selectedForeground: Color, selectedBorder: Color, shadow: Color,
): ButtonColors = ButtonColors(
  defaultBackground, defaultBackgroundHovered, defaultBackgroundPressed,
  defaultForeground, defaultForegroundHovered, defaultForegroundPressed,
)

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

/** A small square button with no background until it is hovered. */
fun tinyGhostButtonStyle(): ButtonStyle = ButtonStyle(
  ButtonDecorations(shape = RoundedCornerShape(3.dp), height = 18.dp, minWidth = 18.dp, horizontalPadding = 1.dp, verticalPadding = 1.dp),
  ButtonColors(Color.Transparent, Color(0x1FFFFFFF), Color(0x33FFFFFF), Color(0xFFCED0D6), Color(0xFFDFE1E5), Color(0xFFDFE1E5)),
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
  ButtonColors(Color(0xFF25324D), Color(0xFF2E436E), Color(0xFF375190), Color(0xFF548AF7), Color(0xFF6B9BFA), Color(0xFF8AB0FB)),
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
  StyledButton(modifier, style.decorations, style.colors, onClick) { color -> ButtonIcon(icon, color) }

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
  ButtonIcon(icon, color)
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

/** A button showing [icon]; [onClick] runs when it is clicked. It does not take the focus from where it is. */
fun NoriaContext.Button(icon: ThemeKey<String>, modifier: Modifier = Modifier, style: ButtonStyle = tinyGhostButtonStyle(), onClick: () -> Unit) =
  composable { IconButton(icon, modifier, style, onClick) }

@Composable
fun Button(icon: ThemeKey<String>, modifier: Modifier = Modifier, style: ButtonStyle = tinyGhostButtonStyle(), onClick: () -> Unit) =
  IconButton(icon, modifier, style, onClick)

@Composable
private fun IconButton(icon: ThemeKey<String>, modifier: Modifier, style: ButtonStyle, onClick: () -> Unit) {
  val interactions = remember { MutableInteractionSource() }
  val hovered = interactions.collectIsHoveredAsState().value
  val pressed = interactions.collectIsPressedAsState().value
  val colors = style.colors.colors(hovered, pressed)
  val decorations = style.decorations
  Box(
    modifier
      .defaultMinSize(decorations.minWidth, decorations.height)
      .clip(decorations.shape)
      .background(colors.background, decorations.shape)
      .hoverable(interactions)
      .focusProperties { canFocus = false }
      .clickable(interactions, indication = null, onClick = onClick)
      .padding(horizontal = decorations.horizontalPadding, vertical = decorations.verticalPadding),
    contentAlignment = Alignment.Center,
  ) {
    ButtonIcon(icon, colors.foreground)
  }
}
