/*
 * Renders the root of an air window layout as a box that takes focus automatically and paints the
 * primary theme background. Its content is handed to a closure built from the layout and window
 * entities, which receives a box scope wrapping the current composer.
 */
package fleet.frontend.ui.layout.window

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import fleet.compose.foundation.autoFocus
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.layout.AirWindowLayoutEntity
import fleet.frontend.layout.WindowEntity
import noria.NoriaBoxScope
import noria.NoriaContext

@Composable
fun NoriaContext.renderAirWindowLayout(
  windowEntity: WindowEntity,
  windowLayoutEntity: AirWindowLayoutEntity,
) {
  val rootModifier = Modifier.autoFocus()
    .background(theme[ThemeKeys.backgroundPrimary])

  // propagateMinConstraints passes the box's minimum size on to its content, so the content fills
  // the whole window area instead of shrinking to fit.
  Box(
    rootModifier,
    propagateMinConstraints = true,
    content = { AirWindowViewRenderAirWindowLayoutClosure(windowLayoutEntity, windowEntity)(NoriaBoxScope(currentComposer, this)) },
  )
}
