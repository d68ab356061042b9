// Stand-in for fleet.compose.theme's pieces the editor reads: the font resources and rasterization in force,
// restartable and background effects, and Skia rectangles.
package fleet.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.FontRasterizationSettings
import androidx.compose.ui.unit.IntRect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import noria.NoriaContext
import noria.composable
import noria.impl.effectCoroutineContextCompositionLocal

/** The fonts the theme's text specs name, by family: none but the platform's. */
class FontResources(val families: Map<String, androidx.compose.ui.text.font.FontFamily> = emptyMap())

val LocalFontResources: ProvidableCompositionLocal<FontResources> = staticCompositionLocalOf { FontResources() }

/** How text is rasterized where this composition is drawn. */
val LocalFontRasterizationSettings: ProvidableCompositionLocal<FontRasterizationSettings> =
  noria.ui.core.LocalFontRasterizationSettings

/** Launches [block] when this part of the composition appears, and again (the former cancelled) when [keys] change. */
@Composable
fun NoriaContext.launchRestart(vararg keys: Any?, block: suspend CoroutineScope.() -> Unit) {
  val context = effectCoroutineContextCompositionLocal.current
  LaunchedEffect(*keys) { withContext(context, block) }
}

/** Runs [block] off the UI thread while this part of the composition lives, again when [key] changes. */
@Composable
fun LaunchedBackgroundEffect(key: Any?, block: suspend CoroutineScope.() -> Unit) {
  LaunchedEffect(key) { withContext(Dispatchers.Default, block) }
}

fun IntRect.toSkija(): org.jetbrains.skia.Rect =
  org.jetbrains.skia.Rect.makeLTRB(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
