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
import androidx.compose.ui.draw.drawBehind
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

/** What a measuring culling layout measures in: a density, and [layout] that composes its content for the part in view. */
class CullingLayoutMeasureScope internal constructor(
  private val scope: androidx.compose.ui.layout.SubcomposeMeasureScope,
  private val visible: androidx.compose.ui.geometry.Rect?,
) : androidx.compose.ui.unit.Density by scope {
  /**
   * The layout's size; [content] is composed with the part of the layout in view (and a screen above and below
   * it), in the layout's own pixels, and placed at the layout's top left, measured without a height bound (Compose's
   * constraints cannot hold the height of a long text).
   */
  fun layout(width: Int, height: Int, content: @Composable (androidx.compose.ui.geometry.Rect) -> Unit): androidx.compose.ui.layout.MeasureResult {
    val whole = androidx.compose.ui.geometry.Rect(0f, 0f, width.toFloat(), height.toFloat())
    val bounds = visible?.let { v ->
      val margin = v.height
      androidx.compose.ui.geometry.Rect(v.left, v.top - margin, v.right, v.bottom + margin).intersect(whole)
    }?.takeIf { !it.isEmpty } ?: whole
    val placeables = scope.subcompose(Unit) { content(bounds) }
      .map { it.measure(androidx.compose.ui.unit.Constraints(maxWidth = width)) }
    return scope.layout(width, height) { placeables.forEach { it.place(0, 0) } }
  }
}

/** A layout measured by [measure], whose content is composed for the part of it in view, again as that part moves. */
@Composable
fun CullingLayout(modifier: Modifier = Modifier, measure: CullingLayoutMeasureScope.(androidx.compose.ui.unit.Constraints) -> androidx.compose.ui.layout.MeasureResult) {
  val visible = remember { androidx.compose.runtime.mutableStateOf<androidx.compose.ui.geometry.Rect?>(null) }
  // drawn again when composed for another part: what its content paints comes with that part
  androidx.compose.ui.layout.SubcomposeLayout(modifier.drawBehind { visible.value }.onGloballyPositioned { coordinates ->
    val inWindow = coordinates.boundsInWindow()
    val rect = if (inWindow.isEmpty) androidx.compose.ui.geometry.Rect.Zero
    else androidx.compose.ui.geometry.Rect(coordinates.windowToLocal(inWindow.topLeft), inWindow.size)
    val old = visible.value
    if (old == null || kotlin.math.abs(old.top - rect.top) > 1f || kotlin.math.abs(old.bottom - rect.bottom) > 1f ||
        kotlin.math.abs(old.left - rect.left) > 1f || kotlin.math.abs(old.right - rect.right) > 1f) {
      visible.value = rect
    }
  }) { constraints ->
    CullingLayoutMeasureScope(this, visible.value).measure(constraints)
  }
}
