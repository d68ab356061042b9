// Stand-in for fleet.compose.foundation's culling layout: a layout that tells its content which part of it is in
// view (not clipped away by the layouts around it), so that the content can skip or note what is out of view.
package fleet.compose.foundation.culling.layout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.roundToIntRect
import noria.NoriaContext

/** The content of a [CullingLayout]: a context that hears of the part of the layout in view. */
class CullingLayoutScope internal constructor(composer: Composer) : NoriaContext(composer) {
  internal var callbacks: List<(NoriaContext, IntRect) -> Unit> = emptyList()

  /** [callback] gets the part of the layout in view, in the layout's own coordinates, each time it changes; empty when none is. */
  fun onViewportChanged(callback: (NoriaContext, IntRect) -> Unit) {
    callbacks = callbacks + callback
  }
}

/** Fills the space it is given; [content] registers what hears of the part in view. */
@Composable
fun CullingLayout(modifier: Modifier = Modifier, content: (CullingLayoutScope) -> Unit) {
  val scope = CullingLayoutScope(currentComposer)
  content(scope)
  val lastViewport = remember { arrayOfNulls<IntRect>(1) }
  Box(modifier.fillMaxSize().onGloballyPositioned { coordinates ->
    val visible = coordinates.boundsInWindow()
    val origin = coordinates.positionInWindow()
    val viewport = if (visible.isEmpty) IntRect.Zero else visible.translate(-origin).roundToIntRect()
    if (viewport != lastViewport[0]) {
      lastViewport[0] = viewport
      scope.callbacks.forEach { it(scope, viewport) }
    }
  })
}
