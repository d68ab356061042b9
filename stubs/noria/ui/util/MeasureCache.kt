// Stand-in for noria.ui.util's measure cache: the size of content drawn for a value, measured off screen with the
// bindings of the place that asks, once per value.
package noria.ui.util

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import noria.Bindings
import noria.NoriaContext
import noria.noriaContext
import java.util.concurrent.ConcurrentHashMap

class MeasureCache<T>(
  private val bindings: Bindings,
  private val call: (NoriaContext, T) -> Unit,
  private val constraints: Constraints,
) {
  private val sizes = ConcurrentHashMap<Any, IntSize>()

  /** The size, in pixels, of what [call] draws for [value] within the constraints. */
  fun measure(value: T): IntSize = sizes.getOrPut(value as Any) { measureOffscreen(value) }

  fun width(value: T): Int = measure(value).width

  private fun measureOffscreen(value: T): IntSize {
    var size = IntSize.Zero
    val width = if (constraints.hasBoundedWidth) constraints.maxWidth else 4096
    val height = if (constraints.hasBoundedHeight) constraints.maxHeight else 4096
    val scene = ImageComposeScene(width.coerceAtLeast(1), height.coerceAtLeast(1), Density(1f)) {
      CompositionLocalProvider(bindings.compositionLocals) {
        val density = LocalDensity.current
        CompositionLocalProvider(LocalDensity provides density) {
          Layout({ call(noriaContext(), value) }) { measurables, _ ->
            val placeables = measurables.map { it.measure(constraints.copy(minWidth = 0, minHeight = 0)) }
            size = IntSize(placeables.maxOfOrNull { it.width } ?: 0, placeables.maxOfOrNull { it.height } ?: 0)
            layout(size.width, size.height) { placeables.forEach { it.place(0, 0) } }
          }
        }
      }
    }
    try {
      scene.render()
    }
    finally {
      scene.close()
    }
    return size
  }
}
