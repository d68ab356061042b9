// Stand-in for noria.ui.text's links: a text in the link colour, underlined while hovered, that runs an action on click.
package noria.ui.text

import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextDecoration
import fleet.compose.theme.components.textStyle
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.composable

/** [text] as a link: a click runs [onClick]. */
fun NoriaContext.Link(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) = composable {
  val interaction = remember { MutableInteractionSource() }
  val hovered by interaction.collectIsHoveredAsState()
  val theme = theme
  val style = theme[TextStyleKeys.default].textStyle(theme[ThemeKeys.linkText])
    .copy(textDecoration = if (hovered) TextDecoration.Underline else TextDecoration.None)
  BasicText(text, modifier.hoverable(interaction).pointerHoverIcon(PointerIcon.Hand).clickable(interaction, null, onClick = onClick), style = style)
}
