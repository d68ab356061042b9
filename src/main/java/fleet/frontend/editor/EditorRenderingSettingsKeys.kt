package fleet.frontend.editor

import androidx.compose.ui.text.FontHinting
import androidx.compose.ui.text.FontSmoothing
import fleet.compose.theme.text.FontFeatureTag
import fleet.compose.theme.text.FontRasterSettingsFleetDefaults
import fleet.frontend.settings.SettingsKey

object EditorRenderingSettingsKeys {
  private val raster = FontRasterSettingsFleetDefaults.defaultForCurrentPlatform()

  val distractionFreeMode: SettingsKey<Boolean> = SettingsKey("editor.distractionFreeMode", false)
  val ligatures: SettingsKey<Boolean> = SettingsKey("editor.ligatures", true)
  val fontFamily: SettingsKey<String> = SettingsKey("editor.fontFamily", "JetBrains Mono")
  val fontSize: SettingsKey<Float> = SettingsKey("editor.fontSize", 13f)
  val fontWeight: SettingsKey<Int> = SettingsKey("editor.fontWeight", 400)
  val lineSpacing: SettingsKey<Float> = SettingsKey("editor.lineSpacing", 1.5f)
  val fontFeatures: SettingsKey<List<String>> = SettingsKey("editor.fontFeatures", emptyList())
  val fontHinting: SettingsKey<FontHinting> = SettingsKey("editor.fontHinting", raster.hinting)
  val fontSmoothing: SettingsKey<FontSmoothing> = SettingsKey("editor.fontSmoothing", raster.smoothing)
}

/** Font features written as `tag` or `+tag` (on), `-tag` (off) or `tag=value`; malformed entries are skipped. */
fun List<String>.toFontFeatures(): Map<FontFeatureTag, Int> = mapNotNull { feature ->
  val spec = feature.trim()
  when {
    spec.startsWith("-") -> spec.drop(1) to 0
    spec.startsWith("+") -> spec.drop(1) to 1
    "=" in spec -> spec.substringBefore("=") to (spec.substringAfter("=").trim().toIntOrNull() ?: return@mapNotNull null)
    else -> spec to 1
  }.takeIf { (tag, _) -> tag.isNotBlank() }?.let { (tag, value) -> FontFeatureTag(tag.trim()) to value }
}.toMap()
