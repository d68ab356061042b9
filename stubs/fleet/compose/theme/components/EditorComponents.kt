// Stand-in for fleet.compose.theme.components' smaller pieces the editor uses: the Compose style of a theme text
// spec, icons by colour map or tint, the padding of scrollbar islands, a delayed box and clickable modifiers.
package fleet.compose.theme.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.FontRasterizationSettings
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import fleet.compose.theme.FontResources
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.TextSpec
import kotlinx.coroutines.delay
import noria.model.Theme
import noria.model.ThemeKey

/** The Compose text style of [textSpec] in [theme]'s primary text colour, lines centred in their height. */
fun composeStyle(
  textSpec: TextSpec,
  theme: Theme,
  fontResources: FontResources,
  fontRasterizationSettings: FontRasterizationSettings,
): TextStyle {
  val base = textSpec.textStyle(theme[ThemeKeys.textPrimary])
  val family = fontResources.families[textSpec.fontSpec.family]
  return base.copy(
    fontFamily = family ?: base.fontFamily,
    lineHeightStyle = LineHeightStyle(LineHeightStyle.Alignment.Center, LineHeightStyle.Trim.None),
  )
}

/** The icon of [iconKey] at [size], its "icon" colour from [colors] (the theme's icon colour otherwise). */
@Composable
fun Icon(iconKey: ThemeKey<String>, size: DpSize, colors: Map<String, Color>) =
  Icon(iconKey, size, tint = colors["icon"] ?: Color.Unspecified)

/** The icon of [iconKey] at the default size, in [color]. */
@Composable
fun Icon(iconKey: ThemeKey<String>, color: Color, modifier: Modifier = Modifier) =
  Icon(iconKey, defaultIconSize, modifier, tint = color)

/** The room between a scrollbar and the ends of its island. */
fun scrollbarIslandPadding(): Dp = 4.dp

/** Shows [content] only after [delayMillis], so that what is ready sooner never shows it. */
@Composable
fun Delayed(delayMillis: Long = 300, modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
  var shown by remember { mutableStateOf(false) }
  LaunchedEffect(Unit) {
    delay(delayMillis)
    shown = true
  }
  Box(modifier) { if (shown) content() }
}
