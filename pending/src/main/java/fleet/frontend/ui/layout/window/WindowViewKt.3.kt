package fleet.frontend.ui.layout.window

import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.unit.sp
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.FontFeatureTag
import fleet.compose.theme.text.FontSpec
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.layout.WindowEntity
import fleet.frontend.settings.queryFrontendSettings
import fleet.frontend.ui.FrontendUiPlugin
import fleet.kernel.plugins.findPluginScope
import fleet.kernel.saga
import noria.model.Theme

internal fun closeAllWindows() {
  saga(findPluginScope(FrontendUiPlugin)) {
    for (w in WindowEntity.all()) {
      closeWindow(w, checkInterceptors = false)
    }
  }
}

internal fun Theme.patchEditorFonts(): Theme {
  val ligatures = queryFrontendSettings(EditorRenderingSettingsKeys.ligatures)
  val ligaturesFontFeatures = mapOf(
    FontFeatureTag.calt to if (ligatures) 1 else 0,
    FontFeatureTag.clig to if (ligatures) 1 else 0,
    FontFeatureTag.liga to if (ligatures) 1 else 0
  )

  val fontFamily = queryFrontendSettings(EditorRenderingSettingsKeys.fontFamily)
  val fontSize = queryFrontendSettings(EditorRenderingSettingsKeys.fontSize)
  val fontWeight = queryFrontendSettings(EditorRenderingSettingsKeys.fontWeight)
  val lineSpacing = queryFrontendSettings(EditorRenderingSettingsKeys.lineSpacing)
  val fontFeatures = queryFrontendSettings(EditorRenderingSettingsKeys.fontFeatures).toFontFeatures()
  val fontHinting = queryFrontendSettings(EditorRenderingSettingsKeys.fontHinting)
  val fontSmoothing = queryFrontendSettings(EditorRenderingSettingsKeys.fontSmoothing)

  // The existing baseline shift is kept only while the font family stays the same.
  return patch(
    TextStyleKeys.code to get(
      TextStyleKeys.code).run {
      copy(
        fontSpec = FontSpec(fontFamily, fontSize.sp, fontWeight, fontSmoothing = fontSmoothing, fontHinting = fontHinting),
        lineHeight = lineSpacing,
        fontFeatures = this.fontFeatures + ligaturesFontFeatures + fontFeatures,
        baselineShift = if (fontFamily == fontSpec.family)
          baselineShift
        else BaselineShift.None)
    },
    TextStyleKeys.codeBold to get(TextStyleKeys.codeBold).run {
      copy(
        fontSpec = FontSpec(fontFamily, fontSize.sp, fontSpec.weight, fontSmoothing = fontSmoothing, fontHinting = fontHinting),
        lineHeight = lineSpacing,
        fontFeatures = this.fontFeatures + ligaturesFontFeatures + fontFeatures,
        baselineShift = if (fontFamily == fontSpec.family)
          baselineShift else BaselineShift.None)
    },
    TextStyleKeys.codeItalic to get(TextStyleKeys.codeItalic).run {
      copy(
        fontSpec = FontSpec(fontFamily, fontSize.sp, fontWeight, true, fontSmoothing = fontSmoothing, fontHinting = fontHinting),
        lineHeight = lineSpacing,
        fontFeatures = this.fontFeatures + ligaturesFontFeatures + fontFeatures,
        baselineShift = if (fontFamily == fontSpec.family)
          baselineShift else BaselineShift.None)
    }
  )
}
