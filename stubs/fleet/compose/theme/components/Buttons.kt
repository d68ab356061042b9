// Stand-in for fleet.compose.theme.components' button styles: the shape, size and colours of a button in each state.
package fleet.compose.theme.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.text.FontFeatureTag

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
