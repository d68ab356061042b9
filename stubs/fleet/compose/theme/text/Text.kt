// Stand-in for fleet.compose.theme.text: font and text specs of the theme, font features, raster defaults.
package fleet.compose.theme.text

import androidx.compose.ui.text.FontHinting
import androidx.compose.ui.text.FontRasterizationSettings
import androidx.compose.ui.text.FontSmoothing
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.unit.TextUnit
import fleet.util.Os

/** A font: its family name, size, weight (100..900, 400 regular), slant, and how its glyphs are rasterized. */
data class FontSpec(
  val family: String,
  val size: TextUnit,
  val weight: Int = 400,
  val italic: Boolean = false,
  val fontSmoothing: FontSmoothing? = null,
  val fontHinting: FontHinting? = null,
)

/** An OpenType feature tag, such as `liga`. */
@JvmInline
value class FontFeatureTag(val tag: String) {
  override fun toString(): String = tag

  companion object {
    val calt: FontFeatureTag = FontFeatureTag("calt")
    val clig: FontFeatureTag = FontFeatureTag("clig")
    val liga: FontFeatureTag = FontFeatureTag("liga")
    val tnum: FontFeatureTag = FontFeatureTag("tnum")
  }
}

/** A text style of the theme: its font, line height (a multiple of the font size), font features and baseline shift. */
data class TextSpec(
  val fontSpec: FontSpec,
  val lineHeight: Float = 1.2f,
  val fontFeatures: Map<FontFeatureTag, Int> = emptyMap(),
  val baselineShift: BaselineShift = BaselineShift.None,
  /** Columns a tab character takes in code. */
  val tabWidth: Int = 4,
)

object FontRasterSettingsFleetDefaults {
  /** How text is rasterized by default on this machine's OS. */
  fun defaultForCurrentPlatform(): FontRasterizationSettings = when {
    Os.INSTANCE.isMac -> FontRasterizationSettings(FontSmoothing.AntiAlias, FontHinting.None, true, false)
    Os.INSTANCE.isWindows -> FontRasterizationSettings(FontSmoothing.SubpixelAntiAlias, FontHinting.Normal, true, false)
    else -> FontRasterizationSettings(FontSmoothing.SubpixelAntiAlias, FontHinting.Slight, true, false)
  }
}
