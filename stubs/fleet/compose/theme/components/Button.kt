// Stand-in for fleet.compose.theme.components' button: a focusable labelled button that a click, Enter or Space presses.
package fleet.compose.theme.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import fleet.compose.theme.theme
import noria.model.ThemeKey

private val buttonBackground = ThemeKey("button.background", Color(0xFF3574F0))
private val buttonBackgroundHovered = ThemeKey("button.background.hovered", Color(0xFF4A84F2))
private val buttonText = ThemeKey("button.text", Color.White)
private val buttonFocusRing = ThemeKey("button.focusRing", Color(0xFF99BBFF))
private val buttonShape = RoundedCornerShape(4.dp)

/** A button labelled [text]; [onClick] runs when it is clicked, or pressed with Enter or Space while it has the focus. */
@Composable
fun Button(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
  val interactionSource = remember { MutableInteractionSource() }
  val focused by interactionSource.collectIsFocusedAsState()
  val hovered by interactionSource.collectIsHoveredAsState()
  val theme = theme
  Box(
    modifier
      .border(2.dp, if (focused) theme[buttonFocusRing] else Color.Transparent, buttonShape)
      .padding(2.dp)
      .clip(buttonShape)
      .background(theme[if (hovered) buttonBackgroundHovered else buttonBackground].copy(alpha = if (enabled) 1f else 0.5f))
      .clickable(interactionSource, indication = null, enabled = enabled, role = Role.Button, onClick = onClick)
      .padding(horizontal = 14.dp, vertical = 4.dp),
    contentAlignment = Alignment.Center,
  ) {
    UiText(text, color = theme[buttonText])
  }
}
