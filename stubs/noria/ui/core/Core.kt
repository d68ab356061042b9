// Stand-in for noria.ui.core: the window a composition is in, focus nodes, overlay hosts and boundaries, test
// subtrees, and the contexts of work done off the UI thread and of drawing on a Skia canvas.
package noria.ui.core

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.asComposeCanvas
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.FontRasterizationSettings
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import noria.NoriaContext
import noria.lambda
import noria.noriaContext
import noria.windowManagement.api.Window

/** The window the composition is drawn in. */
val LocalWindow: ProvidableCompositionLocal<Window> = staticCompositionLocalOf { error("LocalWindow is not provided") }

/** How the text of the window is rasterized. */
val LocalFontRasterizationSettings: ProvidableCompositionLocal<FontRasterizationSettings> =
  compositionLocalOf { FontRasterizationSettings.PlatformDefault }

/** A place in the focus tree; [requester] moves the focus to it. */
class FocusNode(val requester: FocusRequester = FocusRequester()) {
  fun requestFocus() = requester.requestFocus()
}

/** A named layer that overlays (popups, dialogs) are drawn in. */
class OverlayHost(val name: String) {
  override fun toString() = "OverlayHost($name)"
}

val MainOverlayHost: OverlayHost = OverlayHost("main")

val windowHeaderHeight: Dp = 40.dp

/** Runs [content] in a part of the composition that re-runs by itself when what it read changes. */
fun NoriaContext.boundary(content: NoriaContext.() -> Unit) = lambda { content(this) }

/** [content] marked for tests under [name]. */
@Composable
fun NoriaContext.markTestSubtree(name: String, content: @Composable NoriaContext.() -> Unit) {
  Box(Modifier.testTag(name), propagateMinConstraints = true) { noriaContext().content() }
}

/** What work done off the UI thread gets: the density it draws for. */
class OffshoreContext(private val baseDensity: Density) : Density by baseDensity

/** The value [thunk] computes off the UI thread, computed again when [keys] change; null until the first is done. */
@Composable
fun <T> offshoreValue(vararg keys: Any?, thunk: suspend (OffshoreContext) -> T): State<T?> {
  val density = LocalDensity.current
  val result = remember { mutableStateOf<T?>(null) }
  LaunchedEffect(*keys, density) {
    result.value = withContext(Dispatchers.Default) { thunk(OffshoreContext(density)) }
  }
  return result
}

/** A Skia canvas drawn on through Compose's canvas API, in [density]. */
class RenderContext(val skiaCanvas: org.jetbrains.skia.Canvas, baseDensity: Density) : Density by baseDensity {
  val _canvas: Canvas = skiaCanvas.asComposeCanvas()
}
