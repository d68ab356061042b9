// Stand-in for fleet.compose.theme.text's resolved font metrics: the vertical metrics of a font and the width of
// its widest digit, in pixels of the density in force.
package fleet.compose.theme.text

import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import fleet.compose.theme.components.textStyle
import androidx.compose.ui.graphics.Color
import noria.NoriaContext
import java.util.concurrent.ConcurrentHashMap

/** A font's vertical metrics, Skia-style: [ascent] is negative (above the baseline), [descent] positive. */
data class FontMetrics(val ascent: Float, val descent: Float)

data class ExtendedFontMetrics(val metrics: FontMetrics, val symbolWidth: Float)

private val cache = ConcurrentHashMap<Pair<FontSpec, Float>, ExtendedFontMetrics>()

/** The metrics of [fontSpec] where this context is drawn. */
fun NoriaContext.resolveFontMetrics(fontSpec: FontSpec): ExtendedFontMetrics {
  val density = getCurrent(LocalDensity)
  val resolver = getCurrent(LocalFontFamilyResolver)
  return cache.getOrPut(fontSpec to density.density) {
    val measurer = TextMeasurer(resolver, density, LayoutDirection.Ltr, 0)
    val style = TextSpec(fontSpec).textStyle(Color.Unspecified).copy(lineHeight = TextUnit.Unspecified)
    val digits = "0123456789".map { measurer.measure(it.toString(), style) }
    val sample = digits.first()
    ExtendedFontMetrics(FontMetrics(-sample.firstBaseline, sample.size.height - sample.firstBaseline),
                        digits.maxOf { it.size.width }.toFloat())
  }
}
