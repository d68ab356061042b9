// Stand-in for fleet.compose.theme.components' text as lowered code calls it with a context, a colour and a modifier.
package fleet.compose.theme.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import noria.NoriaContext

fun UiText(context: NoriaContext, text: String, color: Color, modifier: Modifier = Modifier) = context.UiText(text, color, modifier)
