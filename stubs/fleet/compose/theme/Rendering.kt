// Stand-in for fleet.compose.theme's rendering settings: the font resources and rasterization in force, and Skia
// rectangles.
package fleet.compose.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.FontRasterizationSettings
import androidx.compose.ui.unit.IntRect

/** The fonts the theme's text specs name, by family: none but the platform's. */
class FontResources(val families: Map<String, androidx.compose.ui.text.font.FontFamily> = emptyMap())

val LocalFontResources: ProvidableCompositionLocal<FontResources> = staticCompositionLocalOf { FontResources() }

/** How text is rasterized where this composition is drawn. */
val LocalFontRasterizationSettings: ProvidableCompositionLocal<FontRasterizationSettings> =
  noria.ui.core.LocalFontRasterizationSettings

fun IntRect.toSkija(): org.jetbrains.skia.Rect =
  org.jetbrains.skia.Rect.makeLTRB(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
