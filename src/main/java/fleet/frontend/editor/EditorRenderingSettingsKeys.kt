/*
 * Declares the editor's rendering settings as keys, each pairing a dotted setting name with its
 * default, and gathers them in one list that an editor reads into its settings map. The hinting
 * and smoothing defaults come from the current platform's raster defaults, read once when the
 * object is first used. CaretShape links a caret setting to the renderer that draws it, and
 * toFontFeatures turns the fontFeatures strings into a map from tag to value.
 */
package fleet.frontend.editor

import androidx.compose.ui.text.FontHinting
import androidx.compose.ui.text.FontSmoothing
import fleet.compose.theme.text.FontFeatureTag
import fleet.compose.theme.text.FontRasterSettingsFleetDefaults
import fleet.frontend.settings.SettingsKey
import noria.model.components.editor.RenderLineNumbers
import noria.ui.components.editor.CaretRenderer

object EditorRenderingSettingsKeys {
  /**
   * Read once when the object initializes, so fontHinting and fontSmoothing both default to the
   * same platform snapshot for the life of the process.
   */
  private val raster = FontRasterSettingsFleetDefaults.defaultForCurrentPlatform()

  val distractionFreeMode: SettingsKey<Boolean> = SettingsKey("editor.distractionFreeMode", false)
  val ligatures: SettingsKey<Boolean> = SettingsKey("editor.ligatures", true)
  val fontFamily: SettingsKey<String> = SettingsKey("editor.fontFamily", "JetBrains Mono")
  val fontSize: SettingsKey<Float> = SettingsKey("editor.fontSize", 13f)
  val fontWeight: SettingsKey<Int> = SettingsKey("editor.fontWeight", 400)
  val lineSpacing: SettingsKey<Float> = SettingsKey("editor.lineSpacing", 1.5f)
  /**
   * Each entry is parsed by toFontFeatures; the empty default yields no features.
   */
  val fontFeatures: SettingsKey<List<String>> = SettingsKey("editor.fontFeatures", emptyList())
  val fontHinting: SettingsKey<FontHinting> = SettingsKey("editor.fontHinting", raster.hinting)
  val fontSmoothing: SettingsKey<FontSmoothing> = SettingsKey("editor.fontSmoothing", raster.smoothing)

  /**
   * The name string identifies the setting, not the property name, and several differ: this one is
   * editor.highlightActiveLine, caretBlinkingEnabled is editor.caretBlinking and
   * centerEditorHorizontally is editor.centerHorizontally.
   */
  val activeLineHighlightEnabled: SettingsKey<Boolean> = SettingsKey("editor.highlightActiveLine", true)
  val alwaysShowHorizontalScrollbar: SettingsKey<Boolean> = SettingsKey("editor.alwaysShowHorizontalScrollbar", false)
  val alwaysShowVerticalScrollbar: SettingsKey<Boolean> = SettingsKey("editor.alwaysShowVerticalScrollbar", true)
  val caretBlinkingEnabled: SettingsKey<Boolean> = SettingsKey("editor.caretBlinking", true)
  /**
   * Defaults to Bar; the chosen constant carries its own CaretRenderer, so no separate mapping
   * from setting to renderer is needed.
   */
  val caretShape: SettingsKey<CaretShape> = SettingsKey("editor.caretShape", CaretShape.Bar)
  val caretSmoothAnimation: SettingsKey<Boolean> = SettingsKey("editor.caretSmoothAnimation", false)
  val centerEditorHorizontally: SettingsKey<Boolean> = SettingsKey("editor.centerHorizontally", false)
  /** The column of the guide that soft wrap wraps at; 0 wraps at the window's edge. */
  val guideToSoftWrapBy: SettingsKey<Int> = SettingsKey("editor.guideToSoftWrapBy", 0)
  /** Columns at which vertical guides are drawn. */
  val guides: SettingsKey<List<Int>> = SettingsKey("editor.guides", emptyList())
  val lineNumbers: SettingsKey<RenderLineNumbers> = SettingsKey("editor.lineNumbers", RenderLineNumbers.On)
  val renderWhitespace: SettingsKey<RenderWhitespace> = SettingsKey("editor.renderWhitespace", RenderWhitespace.None)
  val showAiPrompt: SettingsKey<Boolean> = SettingsKey("editor.showAiPrompt", false)
  val showAutoImportWidget: SettingsKey<Boolean> = SettingsKey("editor.showAutoImportWidget", true)
  val showBreakpoints: SettingsKey<Boolean> = SettingsKey("editor.showBreakpoints", true)
  val showChooseLanguageSuggestion: SettingsKey<Boolean> = SettingsKey("editor.showChooseLanguageSuggestion", false)
  val showFileDetails: SettingsKey<Boolean> = SettingsKey("editor.showFileDetails", true)
  val showFileIsLocked: SettingsKey<Boolean> = SettingsKey("editor.showFileIsLocked", true)
  val showFileStatus: SettingsKey<Boolean> = SettingsKey("editor.showFileStatus", true)
  val showFileTemplatesSuggestion: SettingsKey<Boolean> = SettingsKey("editor.showFileTemplatesSuggestion", false)
  val showFloatingDebugPanel: SettingsKey<Boolean> = SettingsKey("editor.showFloatingDebugPanel", false)
  val showFoldings: SettingsKey<Boolean> = SettingsKey("editor.showFoldings", true)
  val showIndentGuides: SettingsKey<Boolean> = SettingsKey("editor.showIndentGuides", true)
  val showIoNotifications: SettingsKey<Boolean> = SettingsKey("editor.showIoNotifications", true)
  val showLineStatus: SettingsKey<Boolean> = SettingsKey("editor.showLineStatus", true)
  val showNavBar: SettingsKey<Boolean> = SettingsKey("editor.showNavBar", true)
  val showStatusBar: SettingsKey<Boolean> = SettingsKey("editor.showStatusBar", true)
  val showStickyLines: SettingsKey<Boolean> = SettingsKey("editor.showStickyLines", true)
  val showVisualGuides: SettingsKey<Boolean> = SettingsKey("editor.showVisualGuides", false)
  val stickyLinesExtraScroll: SettingsKey<Int> = SettingsKey("editor.stickyLinesExtraScroll", 0)
  val stickyLinesMaxCount: SettingsKey<Int> = SettingsKey("editor.stickyLinesMaxCount", 5)

  /** The settings an editor reads into its settings map. */
  val editorRenderingSettingsKeys: List<SettingsKey<*>> = listOf(
    distractionFreeMode, ligatures, fontFamily, fontSize, fontWeight, lineSpacing, fontFeatures, fontHinting, fontSmoothing,
    activeLineHighlightEnabled, alwaysShowHorizontalScrollbar, alwaysShowVerticalScrollbar, caretBlinkingEnabled, caretShape,
    caretSmoothAnimation, centerEditorHorizontally, guideToSoftWrapBy, guides, lineNumbers, renderWhitespace, showAiPrompt,
    showAutoImportWidget, showBreakpoints, showChooseLanguageSuggestion, showFileDetails, showFileIsLocked, showFileStatus,
    showFileTemplatesSuggestion, showFloatingDebugPanel, showFoldings, showIndentGuides, showIoNotifications, showLineStatus,
    showNavBar, showStatusBar, showStickyLines, showVisualGuides, stickyLinesExtraScroll, stickyLinesMaxCount,
  )
}

/**
 * Each constant holds the CaretRenderer of the same name, so a new shape needs only a new constant
 * with its renderer.
 */
enum class CaretShape(val caretRenderer: CaretRenderer) {
  Bar(CaretRenderer.Bar), Block(CaretRenderer.Block), Underscore(CaretRenderer.Underscore)
}

enum class RenderWhitespace { None, Selection, Trailing, All }

/** Font features written as `tag` or `+tag` (on), `-tag` (off) or `tag=value`; malformed entries are skipped. */
fun List<String>.toFontFeatures(): Map<FontFeatureTag, Int> = mapNotNull { feature ->
  val spec = feature.trim()
  // Prefixes are checked before '=', so "-a=1" becomes tag "a=1" switched off. Examples after
  // trimming: "-liga" gives liga to 0, "+calt" gives calt to 1, "ss01=2" gives ss01 to 2 (spaces
  // around the tag are trimmed after the blank check), "cv01=x" is dropped because x is not an
  // integer, and "-" is dropped for its blank tag. When a tag repeats, toMap keeps the last entry.
  when {
    spec.startsWith("-") -> spec.drop(1) to 0
    spec.startsWith("+") -> spec.drop(1) to 1
    "=" in spec -> spec.substringBefore("=") to (spec.substringAfter("=").trim().toIntOrNull() ?: return@mapNotNull null)
    else -> spec to 1
  }.takeIf { (tag, _) -> tag.isNotBlank() }?.let { (tag, value) -> FontFeatureTag(tag.trim()) to value }
}.toMap()
