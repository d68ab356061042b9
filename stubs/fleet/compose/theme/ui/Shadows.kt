// Stand-in for fleet.compose.theme.ui's shadows: the elevation the theme gives raised components.
package fleet.compose.theme.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

fun Modifier.largeShadow(): Modifier = shadow(12.dp, RectangleShape, clip = false)

fun Modifier.smallShadow(shape: Shape): Modifier = shadow(4.dp, shape, clip = false)
