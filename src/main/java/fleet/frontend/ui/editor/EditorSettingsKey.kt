package fleet.frontend.ui.editor

import androidx.compose.ui.focus.FocusRequester

import fleet.api.FileAddress
import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType
import fleet.common.document.EditorEntity
import fleet.compose.theme.TestDataKey
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.util.logging.KLogger
import fleet.util.openmap.BoundedOpenMap
import fleet.util.openmap.Key
import fleet.util.openmap.OpenMap

import noria.model.components.editor.EditorSettingsDomain
import noria.ui.components.FadeOptions
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.GutterSide

/** An editor setting in an editor's settings map (the callers of this package name it without import). */
typealias EditorSettingsKey<T> = fleet.frontend.editor.EditorSettingsKey<T>

/** The logger of the editor views. */
fun createEditorLogger(): KLogger = KLogger("fleet.frontend.ui.editor")

/** The settings of an editor that is not a file's main editor (previews, simple editors): no status bar nor panels. */
fun defaultSimpleEditorViewSettings(): BoundedOpenMap<EditorSettingsDomain, Any> = OpenMap {
  set(EditorSettingsKey(EditorRenderingSettingsKeys.showStatusBar), false)
  set(EditorSettingsKey(EditorRenderingSettingsKeys.showNavBar), false)
  set(EditorSettingsKey(EditorRenderingSettingsKeys.showFileDetails), false)
  set(EditorSettingsKey(EditorRenderingSettingsKeys.showStickyLines), false)
  set(EditorSettingsKey(EditorRenderingSettingsKeys.showFloatingDebugPanel), false)
  set(EditorSettingsKey(EditorRenderingSettingsKeys.showChooseLanguageSuggestion), false)
  set(EditorSettingsKey(EditorRenderingSettingsKeys.showFileTemplatesSuggestion), false)
}

/** How the edges of an editor's scrolled area fade (previews). */
object EditorFadeOptions : Key<FadeOptions, EditorSettingsDomain>("editor.fadeOptions")

/** The editor has no gutter. */
object GutterDisabled : Key<Unit, EditorData>("GutterDisabled")

/**
 * The document's media type, stored under its own typed key in the editor data.
 */
object MediaTypeEditorDataKey : Key<MediaType, EditorData>("MediaType")

object LanguageIdEditorDataKey : Key<LanguageId, EditorData>("LanguageId")

object FileAddressEditorDataKey : Key<FileAddress, EditorData>("FileAddress")

/** The editor entity an editor view shows. */
object EditorEntityKey : Key<EditorEntity, EditorData>("EditorEntity")

/** How many digits the line-number column has room for, whatever the line count. */
object GutterMaxLineNumberDigitCount : Key<Int, EditorData>("GutterMaxLineNumberDigitCount")

/** The side of the editor the gutter is on (absent: left). */
object GutterSideKey : Key<GutterSide, EditorData>("GutterSide")

/** What a plugin adds to the gutter (extension column, line status). */
object GutterExtenderKey : Key<GutterExtender, EditorData>("GutterExtender")

/** What the gutter prints for a line number, given the line of the caret (both from 0). */
fun interface LineNumberRenderer {
  /**
   * Both arguments count from 0; the renderer decides how each line is labelled.
   */
  fun getLineNumberString(line: Long, lineWithCaret: Long): String

  /**
   * The companion is itself the key, so the interface's name looks its renderer up in EditorData.
   */
  companion object : Key<LineNumberRenderer, EditorData>("LineNumberRenderer") {
    val Default: LineNumberRenderer = LineNumberRenderer { line, _ -> (line + 1).toString() }
  }
}

/** What UI tests find on an editor view. */
object EditorViewKeys {
  /**
   * Lets UI tests move focus into the editor.
   */
  val focusRequester: TestDataKey<FocusRequester> = TestDataKey("editor.focusRequester")
  val appeared: TestDataKey<Unit> = TestDataKey("editor.appeared")
}

/** How far the editor scrolls past its last line. */
object OverscrollKindKey : Key<OverscrollKind, EditorSettingsDomain>("editor.overscroll")

/** The horizontal scroll state of the editor body, for the editor to scroll by. */
object HorizontalScrollStateKey : Key<noria.StateCell<noria.ui.core.ScrollState>, EditorData>("HorizontalScrollState")
