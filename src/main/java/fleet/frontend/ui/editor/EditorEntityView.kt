/*
 * Builds the main code editor view from database entities: it turns an EditorEntity, its document
 * and the frontend settings into an immutable EditorData snapshot and hands that to the editor
 * component, wrapped in theming, focus handling and optional side panels. A layout tab enters
 * through editorLayoutTabEntityView, which also starts follower activities and startup or
 * performance-test reporting. The outer editorEntityView computes settings and a tab-width-patched
 * theme, wraps editorData in a State and passes it to the inner overload, which adds scroll state,
 * panels and focus. While the view is composed, a VisibleEditorEntity is kept in the database and
 * deleted again once the view is forgotten.
 */
package fleet.frontend.ui.editor

import andel.editor.Editor
import andel.editor.EditorFocusPlace
import andel.editor.MutableEditor
import andel.intervals.Intervals
import andel.intervals.IntervalsQuery
import andel.lines.FixedWidthSoftWrapBuilder
import andel.lines.GutterWidget
import andel.lines.Interline
import andel.lines.Postline
import andel.lines.SoftWrapBuilder
import andel.lines.layoutLines
import andel.lines.slice
import andel.text.Text

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.entityOnNonUniqueAttribute
import com.jetbrains.rhizomedb.exists

import fleet.api.FileAddress
import fleet.api.workspace.document.MediaType
import fleet.common.SmartModeInitiationTypeEntity
import fleet.common.currentWorkspace
import fleet.common.smartModeEnabled
import fleet.common.document.DocumentComponentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.editors
import fleet.common.document.languageId
import fleet.common.document.locationFileAddress
import fleet.common.document.mediaType
import fleet.common.document.multiCaretEntity
import fleet.common.settings.SettingsKey
import fleet.compose.foundation.FocusBinding
import fleet.compose.foundation.focusData
import fleet.compose.runtime.rememberCell
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.actionContextCollector
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.launchOnce
import fleet.compose.theme.launchRestart
import fleet.compose.theme.theme
import fleet.frontend.FeatureFlags
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.reportedActions
import fleet.frontend.document.DocumentMarkupEntity
import fleet.frontend.editor.EditorComponentEntity
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.editor.EditorSettingsKeys
import fleet.frontend.editor.VisibleEditorEntity
import fleet.frontend.editor.allInlays
import fleet.frontend.editor.allInterlines
import fleet.frontend.editor.allPostlines
import fleet.frontend.editor.asEditor
import fleet.frontend.editor.components.EditorPopupEntity
import fleet.frontend.editor.editorLayoutVisibleFollowers
import fleet.frontend.editor.editorconfig.editorConfig
import fleet.frontend.editor.layout
import fleet.frontend.editor.multiCaret
import fleet.frontend.editor.ownerViewEntity
import fleet.frontend.editor.searchSession
import fleet.frontend.editor.slices
import fleet.frontend.editor.snapshot
import fleet.frontend.editor.softWrapEnabled
import fleet.frontend.editor.syntaxEditorData
import fleet.frontend.factory
import fleet.frontend.layout.lastShownView
import fleet.frontend.layout.tab
import fleet.frontend.layout.tabGroup
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.NavigationContext
import fleet.frontend.navigation.editorViewTypeId
import fleet.frontend.navigation.viewType
import fleet.frontend.reporting.PerformanceReports
import fleet.frontend.settings.queryFrontendSettings
import fleet.frontend.template.fileTemplateChooser
import fleet.frontend.ui.db.durableState
import fleet.frontend.ui.reporting.Checkpoint
import fleet.frontend.ui.reporting.LaunchedOnFirstFrameFinished
import fleet.kernel.deprecatedUid
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.withEntities
import fleet.reporting.shared.config.TracingConfigProperties
import fleet.util.openmap.BoundedOpenMap
import fleet.util.openmap.Key
import fleet.util.openmap.MutableBoundedOpenMap
import fleet.util.openmap.OpenMap
import fleet.util.openmap.plus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

import noria.NoriaContext
import noria._lambda
import noria.activeCell
import noria.catching
import noria.cell
import noria.isReadOnly
import noria.memo
import noria.scope
import noria.state
import noria.model.Theme
import noria.model.components.editor.EditorSettingsDomain
import noria.model.components.editor.MarkupData
import noria.model.components.editor.RenderLineNumbers
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.EditorPopup
import noria.ui.components.editor.EditorScrollCommandCellKey
import noria.ui.components.editor.EditorViewportObserverKey
import noria.ui.components.editor.FoldRenderer
import noria.ui.components.editor.GutterWidgetRenderer
import noria.ui.components.editor.InlayRenderer
import noria.ui.components.editor.PaintCurrentLine
import noria.ui.components.editor.PostlinesBarrier
import noria.ui.components.editor.SecondsState
import noria.ui.components.editor.TextChunkWithOneParagraph
import noria.ui.components.editor.getLineWidgets
import noria.ui.core.boundary
import noria.ui.core.markTestSubtree
import noria.ui.core.ScrollState
import noria.ui.components.FocusTargetScope
import noria.composable
import androidx.compose.runtime.rememberUpdatedState

import kotlin.math.abs

/**
 * Two seconds, in milliseconds.
 */
internal val POSTLINES_DEBOUNCE_MS = 2_000L

/**
 * Created lazily on first use, so the editor logger is built only when something is actually
 * logged.
 */
private val logger by lazy { createEditorLogger() }

/**
 * Settings for preview editors: the simple-editor defaults with these overrides added. For
 * example, the vertical scrollbar is always shown and the horizontal one is not, breakpoints stay
 * visible, and file status, auto-import, AI prompt and distraction-free centering are all turned
 * off.
 */
val previewEditorSettings: BoundedOpenMap<EditorSettingsDomain, Any> = defaultSimpleEditorViewSettings() + OpenMap {
  set(EditorSettingsKey(EditorRenderingSettingsKeys.alwaysShowHorizontalScrollbar), false)
  set(EditorSettingsKey(EditorRenderingSettingsKeys.alwaysShowVerticalScrollbar), true)
  set(EditorSettingsKey(EditorRenderingSettingsKeys.showFileStatus), false)
  set(EditorSettingsKey(EditorRenderingSettingsKeys.showFileIsLocked), false)
  set(EditorSettingsKey(EditorRenderingSettingsKeys.showAutoImportWidget), false)
  set(EditorSettingsKey(EditorRenderingSettingsKeys.distractionFreeMode), false)
  set(EditorSettingsKey(EditorRenderingSettingsKeys.showAiPrompt), false)
  set(EditorSettingsKey(EditorRenderingSettingsKeys.centerEditorHorizontally), false)
  set(EditorSettingsKey(EditorRenderingSettingsKeys.showBreakpoints), true)
  set(EditorSettingsKey(EditorRenderingSettingsKeys.showIoNotifications), false)
}

/**
 * Test subtree marker that distractionFreeModeView places around the current editor content.
 */
const val CURRENT_EDITOR_TEST_KEY = "editor.root"

/**
 * Stored once as a value, so every EditorData built in this file gets the same postlines renderer
 * instance.
 */
private val postlinesView: @Composable NoriaContext.(List<Pair<Long, Postline>>, BoundedOpenMap<EditorData, Any>) -> Unit =
  { postlines, editorData ->
    postlinesRow(postlines, editorData)
  }

/**
 * Kept as a value so callers can hand the same composable lambda to the editor component.
 */
internal val selectLanguageMessageView: @Composable NoriaContext.(BoundedOpenMap<EditorData, Any>) -> Unit = { editorData ->
  selectLanguageMessage(editorData)
}

internal val chooseTemplateMessageView: @Composable NoriaContext.(BoundedOpenMap<EditorData, Any>) -> Unit = { editorData ->
  chooseTemplateMessage(editorData)
}

/**
 * Wraps editor content in the centered layout whenever either centering setting is on, inside a
 * subtree tagged for tests.
 */
@Composable
public fun NoriaContext.distractionFreeModeView(content: @Composable NoriaContext.() -> Unit) {
  markTestSubtree(CURRENT_EDITOR_TEST_KEY) {
    // Centering is used when distraction-free mode is on or horizontal centering is on; with both
    // off, content is laid out normally.
    val distractionFreeModeEnabled = distractionFreeModeEnabled() || shouldCenterEditorHorizontally()
    centeredEditorView(distractionFreeModeEnabled) {
      content()
    }
  }
}

/**
 * Reads the current frontend setting and casts it to Boolean.
 */
public fun distractionFreeModeEnabled(): Boolean = queryFrontendSettings(EditorRenderingSettingsKeys.distractionFreeMode) as Boolean

public fun shouldCenterEditorHorizontally(): Boolean = queryFrontendSettings(EditorRenderingSettingsKeys.centerEditorHorizontally) as Boolean


/**
 * Registers the editor view type so that serialized EditorLocation values for editorViewTypeId
 * render through the layout renderer.
 */
public fun ContributionScope.editorLayoutEntityViewExtensions() {
  viewType(editorViewTypeId, EditorLocation.serializer()) {
    editorLayoutEntityViewExtensionsRenderer()
  }
}

/**
 * Order matters: follower launches and the editor are composed first, then startup reporting and
 * performance-test checkpoints, which both need the editor to be composed in the same pass.
 */
@Composable
internal fun NoriaContext.editorLayoutTabEntityView(editorLayout: EditorLayoutEntity) {
  val currentPluginScope: PluginScope = LocalPluginScope.current
  val actionContextCollector = remember { ActionContextCollector() }

  // Runs the visible-editor followers.
  launchProjectRootActivator(editorLayout)
  editorEntityView(editorLayout.editor, Modifier.actionContextCollector(actionContextCollector))
  reportStartupPerformanceEvents(editorLayout)
  reportEditorSpanAndQuitIfNeeded(editorLayout, actionContextCollector)
}

@Composable
private fun NoriaContext.launchProjectRootActivator(editorLayout: EditorLayoutEntity) {
  // Followers are launched only when the layout's owner view sits in a tab that belongs to a tab
  // group.
  val tab = editorLayout.ownerViewEntity()?.tab()
  val tabGroup = tab?.tabGroup
  if (tabGroup != null) {
    // Each follower gets its own scope keyed by its index, so its launched coroutine stays tied to
    // that position across recompositions.
    editorLayoutVisibleFollowers().forEachIndexed { index, follower ->
      scope(index) {
        composable { launchRestart {
          // The follower runs inside withEntities for the layout, so its work is bound to that
          // entity being present.
          withEntities(editorLayout) { follower(editorLayout) }
        } }
      }
    }
  }
}

@Composable
private fun NoriaContext.reportStartupPerformanceEvents(editorLayout: EditorLayoutEntity) {
  // Every failure in this reporting is caught and logged, so reporting can never break editor
  // composition.
  catching {
    val editor = editorLayout.editor
    // Walks from the layout to its owner view, then to the tab and the NavigationContext attached
    // to that tab; any missing step gives null and skips reporting.
    val reportContext = editorLayout.ownerViewEntity()?.let { view ->
      view.tab()?.let { tab ->
        (entityOnNonUniqueAttribute(NavigationContext.tabAttr, tab) as NavigationContext?)?.reportContext
      }
    }

    // Only startups whose recovery type is Automatic are reported.
    if (reportContext != null && reportContext.recoveryType == PerformanceReports.RecoveryType.Automatic) {
      LaunchedOnFirstFrameFinished {
        PerformanceReports.reportOnce(PerformanceReports.EventType.FirstEditor, reportContext.startType, reportContext.runningShipsCount)
      }
      val workspace = currentWorkspace()
      if (workspace != null && workspace.smartModeEnabled) {
        // True only when an initiation-type entity exists and its type was not changed by the
        // user; a missing entity or type counts as false.
        val initiatedAutomatically = (entity(SmartModeInitiationTypeEntity.workspaceAttr, workspace) as SmartModeInitiationTypeEntity?)
          ?.smartModeInitiationType
          ?.let { !it.changedByUser } ?: false
        if (initiatedAutomatically) {
          val data = syntaxEditorData(editor)
          // Highlighting is reported as arrived only once the syntax data already holds an AST for
          // this editor.
          if (data.ast != null) {
            LaunchedOnFirstFrameFinished {
              PerformanceReports.reportOnce(PerformanceReports.EventType.HighlightingArrived, reportContext.startType,
                                            reportContext.runningShipsCount)
            }
          }
        }
      }
    }
  }.exceptionOrNull()?.let { logger.error(it) }
}

/**
 * Active only in performance test mode: it marks the appearance, edit and highlighting checkpoints
 * and starts the editor span action.
 */
@Composable
private fun NoriaContext.reportEditorSpanAndQuitIfNeeded(
  editorLayout: EditorLayoutEntity,
  actionContextCollector: ActionContextCollector,
) {
  val editor = editorLayout.editor
  if (TracingConfigProperties.performanceTestMode) {
    LaunchedOnFirstFrameFinished(Checkpoint.EDITOR_APPEARED)
    val typingIdentificationString = "!!!some string to identify typing was performed!!!"
    val currentPluginScope: PluginScope = LocalPluginScope.current
    launchOnce {
      // The span action runs on the main dispatcher, starting immediately when the caller is
      // already on it.
      withContext(Dispatchers.Main.immediate) {
        reportEditorSpanAction(actionContextCollector, editor, currentPluginScope, typingIdentificationString)
      }
    }
    // The length check comes first, so a document shorter than the marker never reaches the
    // substring read; the edit checkpoint fires only when the document begins with the marker
    // text.
    if (editor.document.text.charCount >= typingIdentificationString.length
        && editor.document.text.view().string(0, typingIdentificationString.length) == typingIdentificationString) {
      LaunchedOnFirstFrameFinished(Checkpoint.TIME_TO_EDIT)
    }
    val data = syntaxEditorData(editor)
    if (data.ast != null) {
      LaunchedOnFirstFrameFinished(Checkpoint.HIGHLIGHTING_DONE)
    }
  }
}

/**
 * Combines settings read from frontend settings with the layout's own editorSettings, or an empty
 * map when the editor has no layout.
 */
private fun editorEntitySetting(editor: EditorEntity): BoundedOpenMap<EditorSettingsDomain, Any> = dbEditorSettings(
  fileAddress = editor.document.locationFileAddress,
  mediaType = editor.document.mediaType) + (editor.layout?.editorSettings ?: BoundedOpenMap.empty<EditorSettingsDomain>())

/**
 * Outer entry point: it resolves settings and theme, builds EditorData and hands it to the inner
 * overload inside a composition boundary.
 */
@Composable
fun NoriaContext.editorEntityView(editor: EditorEntity,
                                  modifier: Modifier = Modifier,
                                  predefinedSettings: BoundedOpenMap<EditorSettingsDomain, Any>? = null) {
  // Caller-supplied settings bypass the database lookup entirely; otherwise they are memoized from
  // editorEntitySetting.
  val settings = predefinedSettings ?: memo { editorEntitySetting(editor) }
  // Replaces only the code text style's tab width with the editorconfig value for this file's
  // address, leaving the rest of the theme unchanged.
  val patchedTheme = memo {
    val editorConfig = editor.document.editorConfig
    theme.patch(
      TextStyleKeys.code to theme[TextStyleKeys.code].copy(tabWidth = editorConfig.tabWidth(editor.document.locationFileAddress))
    )
  }

  // rememberUpdatedState keeps one State object while its value is refreshed on every
  // recomposition, so the inner view reads the latest EditorData through a stable reference.
  val editorDataCell = rememberUpdatedState(editorData(editor, patchedTheme, settings))

  // Descendants that read LocalTheme see the patched tab width rather than the ambient theme.
  CompositionLocalProvider(LocalTheme provides patchedTheme) {
    boundary {
      composable { editorEntityView(editor, editorDataCell, settings, modifier) }
    }
  }
}

/**
 * Inner overload: it assembles the optional panels, scroll state and focus binding around the
 * editor content for the given EditorData.
 */
@Composable
fun NoriaContext.editorEntityView(editor: EditorEntity,
                                  editorData: State<EditorData>,
                                  settings: BoundedOpenMap<EditorSettingsDomain, Any>,
                                  modifier: Modifier = Modifier) {
  val currentPluginScope: PluginScope = LocalPluginScope.current
  // Keeps a VisibleEditorEntity alive for as long as this view is composed.
  subscribeToDaemon(editor)

  // Durable state keyed by the editor and a name, so each editor keeps its own scroll offsets.
  val verticalScrollState = durableState(editor, "verticalScroll") { ScrollState() }
  val horizontalScrollState = durableState(editor, "horizontalScroll") { ScrollState() }

  val searchSession = editor.searchSession
  // With no active search session there is no search panel.
  val searchPanelView: ((NoriaContext) -> Unit)? = if (searchSession != null) {
    EditorEntityViewEditorEntityViewSearchPanelViewClosure1x1(editor, searchSession)
  }
  else {
    null
  }

  val templateChooser = editor.fileTemplateChooser
  val templateChooserView: ((FocusTargetScope) -> Unit)? = if (templateChooser != null) {
    EditorEntityViewEditorEntityViewTemplateChooserViewClosure1x1(templateChooser)
  }
  else {
    null
  }

  // Only the first registered renderer is used; when none is registered the sticky lines view is
  // null.
  val stickyLinesViewRenderer = StickyLinesViewRendererEntity.all().firstOrNull()
  val stickyLinesView: ((NoriaContext, StickyLinesParams) -> Unit)? = if (stickyLinesViewRenderer != null) {
    EditorEntityViewEditorEntityViewStickyLinesViewClosure1x1(stickyLinesViewRenderer)
  }
  else {
    null
  }

  val fileStatusAndProblemsViewRenderer = ProblemsViewRendererEntity.all().firstOrNull()
  val fileStatusAndProblemsView: ((NoriaContext, ProblemsViewParams) -> Unit)? = if (fileStatusAndProblemsViewRenderer != null) {
    EditorEntityViewEditorEntityViewFileStatusAndProblemsViewClosure1x1(fileStatusAndProblemsViewRenderer)
  }
  else {
    null
  }

  // The floating debug panel appears only when its setting is true, this editor's layout is the
  // last shown editor view, and a renderer is registered.
  val runDebugPanelView: ((NoriaContext) -> Unit)? =
    if (settings[EditorSettingsKey(EditorRenderingSettingsKeys.showFloatingDebugPanel)] == true
        && editor.layout == lastShownView(editorViewTypeId)?.userEntity) {
      val renderer = FloatingDebugPanelRenderer.all().firstOrNull()
      if (renderer != null) {
        EditorEntityViewEditorEntityViewRunDebugPanelViewClosure1x1(renderer)
      }
      else null
    }
    else null

  // Keyed by the editor eid, so the binding and the plugin scope its lambdas capture are rebuilt
  // only when a different editor is shown.
  val focusBinding = remember(editor.eid) {
    FocusBinding(
      { editorFocusHandler(editor) },
      { activeId -> editorFocusBinding(currentPluginScope, editor, activeId, true) },
    )
  }
  // propagateMinConstraints passes the Box's minimum size down to the editor content.
  Box(modifier.focusData { editorFocusDataModifier(editor) }, propagateMinConstraints = true) {
    editorEntityViewContent(editorData, horizontalScrollState, verticalScrollState, editor, settings, focusBinding,
                            searchPanelView, templateChooserView, runDebugPanelView, stickyLinesView,
                            fileStatusAndProblemsView, currentPluginScope)
  }
}

/**
 * Builds status bar data from the editor's own settings with showStatusBar forced to true.
 */
fun editorGlobalStatusBarData(editor: EditorEntity): EditorStatusBarData = editorStatusBarData(editor, editorEntitySetting(editor).assoc(
  EditorSettingsKey(EditorRenderingSettingsKeys.showStatusBar), true))

/**
 * Status bar data for a view with no editor entity: only the two visibility flags and the file
 * address are filled, every other field is null.
 */
fun plainEditorGlobalStatusBarData(fileAddress: FileAddress?,
                                   settings: BoundedOpenMap<EditorSettingsDomain, Any> = BoundedOpenMap.empty()): EditorStatusBarData {
  // showStatusBar gates both flags; when it is false, the navigation bar and file details are both
  // off whatever their own settings say.
  val isEnabled = settings.setting(EditorRenderingSettingsKeys.showStatusBar)
  return EditorStatusBarData(
    isNavigationBarEnabled = isEnabled && settings.setting(EditorRenderingSettingsKeys.showNavBar),
    isFileDetailsEnabled = isEnabled && settings.setting(EditorRenderingSettingsKeys.showFileDetails),
    caret = null,
    text = null,
    editor = null,
    fileAddress = fileAddress,
    language = null,
    mediaType = null
  )
}

/**
 * Editor-backed status bar data; a document without a media type falls back to plain text.
 */
internal fun editorStatusBarData(editor: EditorEntity, settings: BoundedOpenMap<EditorSettingsDomain, Any>): EditorStatusBarData {
  val isEnabled = settings.setting(EditorRenderingSettingsKeys.showStatusBar)
  return EditorStatusBarData(
    isNavigationBarEnabled = isEnabled && settings.setting(EditorRenderingSettingsKeys.showNavBar),
    isFileDetailsEnabled = isEnabled && settings.setting(EditorRenderingSettingsKeys.showFileDetails),
    caret = editor.multiCaret,
    text = editor.document.text,
    editor = editor,
    fileAddress = editor.document.locationFileAddress,
    language = editor.document.languageId,
    mediaType = editor.document.mediaType ?: fleet.common.language.plainTextMediaType)
}

/**
 * Takes a snapshot of every editor rendering settings key from frontend settings, each stored
 * under its EditorSettingsKey wrapper.
 */
fun dbEditorSettings(fileAddress: FileAddress?, mediaType: MediaType?): BoundedOpenMap<EditorSettingsDomain, Any> {
  // Unchecked cast to the key's value type, so untyped setting values can be put into the typed
  // map.
  fun <Domain, T> MutableBoundedOpenMap<Domain>.setTyped(key: Key<T, in Domain>, value: Any?) {
    @Suppress("UNCHECKED_CAST")
    set(key, value as T)
  }

  return OpenMap {
    EditorRenderingSettingsKeys.editorRenderingSettingsKeys.forEach { key ->
      setTyped(EditorSettingsKey(key),
               queryFrontendSettings(key))
    }
  }
}

/**
 * Adapts the entity to EditorModel: reads go through asEditor and writes are applied as
 * asynchronous database changes.
 */
fun EditorEntity.editorModel(pluginScope: PluginScope, oneLine: Boolean): EditorModel {
  val dbEditor = this
  return object : EditorModel {
    /**
     * Recomputed on every access, so callers always see the entity's current state.
     */
    override val editor: Editor
      get() = dbEditor.asEditor(oneLine)

    /**
     * Returns the Job of the async change, so a caller can wait for the mutation to be applied.
     */
    override fun mutate(f: MutableEditor.() -> Unit): Job =
      pluginScope.changeAsync {
        mutateEditor(dbEditor, f)
      }
  }
}

// Creates the entity while the composition is active and removes it once forgotten.
@Composable
private fun NoriaContext.plantEntity(change: ChangeScope.() -> Entity?) {
  // In a read-only context nothing is planted and no observer is remembered.
  if (isReadOnly) return
  val pluginScope: PluginScope = LocalPluginScope.current
  remember {
    object : RememberObserver {
      /**
       * Set inside the async change, so removal deletes only an entity that was actually created.
       */
      private var planted: Entity? = null

      override fun onRemembered() {
        pluginScope.changeAsync { planted = change() }
      }

      override fun onForgotten() {
        pluginScope.changeAsync { planted?.delete() }
      }

      /**
       * An abandoned observer never had onRemembered run, so nothing was planted and nothing needs
       * to be removed.
       */
      override fun onAbandoned() {}
    }
  }
}

@Composable
fun NoriaContext.subscribeToDaemon(editor: EditorEntity) {
  // If the editor no longer exists when the change runs, nothing is created, and removal later
  // does nothing.
  plantEntity {
    if (editor.exists()) {
      new(VisibleEditorEntity) {
        it[VisibleEditorEntity.editorAttr] = editor
      }
    }
    else {
      null
    }
  }
}

/**
 * A missing entry falls back to the key's default value; the result is then cast to the key's type
 * without a check.
 */
@Suppress("UNCHECKED_CAST")
private inline fun <T> BoundedOpenMap<EditorSettingsDomain, Any>.setting(key: SettingsKey<T>): T =
  (get(EditorSettingsKey(key)) ?: key.defaultValue) as T

/**
 * Collects everything the editor component renders into one EditorData: text, syntax data, carets,
 * markup, decorations, layout, renderers and keyed extras, with a settings-driven flag for each
 * option.
 */
@Composable
fun NoriaContext.editorData(dbEditor: EditorEntity,
                            theme: Theme,
                            settings: BoundedOpenMap<EditorSettingsDomain, Any>,
                            softWrapBuilder: SoftWrapBuilder? = null): EditorData {
  val currentPluginScope: PluginScope = LocalPluginScope.current
  val syntaxEditorData = syntaxEditorData(dbEditor)
  // Durable per editor, so the scroll command timestamp survives recreation of the view.
  val scrollCommandTimestamp = durableState(dbEditor, "scrollCommandTimestamp") { initialScrollCommandTimestamp(dbEditor) }
  val dbDocument = dbEditor.document

  val text: Text = dbDocument.text
  // Keeps only popup components of this editor; a popup without a factory, or whose factory
  // returns null, is dropped.
  val popups = entities(EditorComponentEntity.editorAttr, dbEditor).filterIsInstance<EditorPopupEntity>().mapNotNull {
    it.factory?.invoke(it) as EditorPopup?
  }
  // Carets of other users' focused editors on the same document; editors whose user uid matches
  // this editor's user, including this editor, are excluded.
  val auxCarets = dbEditor.document.editors
    .filter { remoteEditor: EditorEntity -> remoteEditor.user.deprecatedUid() != dbEditor.user.deprecatedUid() && remoteEditor.focused }
    .map { remoteEditor -> remoteEditor.multiCaretEntity.snapshot() }

  val mainCaret = dbEditor.multiCaretEntity.snapshot()
  val (markup, gutterWidgets) = dbEditor.collectMarkupAndGutterWidgets()
  val inlays = dbEditor.allInlays
  val interlines = dbEditor.allInterlines
  val postlines = dbEditor.allPostlines
  // Without a layout there are no folds, so an empty interval set is used.
  val reactiveFolds = dbEditor.layout?.editorMarkup?.folds ?: Intervals.droppingCollapsed().empty()

  val inlayRenderer: InlayRenderer = { inlay ->
    editorInlayRenderer(inlay)
  }

  val foldRenderer: FoldRenderer = { fold ->
    editorFoldRenderer(fold)
  }

  val gutterWidgetRenderer: GutterWidgetRenderer = { gutterWidget, line, editorData ->
    editorGutterWidgetRenderer(gutterWidget, line, editorData)
  }
  val caretPulseEnabled = settings.setting(EditorSettingsKeys.pulseEditorCaretWhenBusy)
  val isCaretBlinkEnabled = settings.setting(EditorRenderingSettingsKeys.caretBlinkingEnabled)

  val existingLinesCache = dbEditor.layout?.linesCache
  // The layout's cached lines are reused only when no custom soft wrap builder is given; otherwise
  // lines are laid out fresh with no inlays or folds, using a fixed-width builder by default.
  val linesCache = if (existingLinesCache != null && softWrapBuilder == null) {
    existingLinesCache
  }
  else {
    layoutLines(text, Intervals.droppingCollapsed().empty(), Intervals.droppingCollapsed().empty(),
                softWrapBuilder = softWrapBuilder ?: FixedWidthSoftWrapBuilder())
  }

  // Guides are rendered only when showVisualGuides is on; otherwise the list is empty.
  val guides = if (settings.setting(EditorRenderingSettingsKeys.showVisualGuides)) settings.setting(EditorRenderingSettingsKeys.guides)
  else emptyList()
  val relativeLineNumbers = settings.setting(EditorRenderingSettingsKeys.lineNumbers) == RenderLineNumbers.Relative
  val highlightActiveLine = settings.setting(EditorRenderingSettingsKeys.activeLineHighlightEnabled)
  val caretRenderer = settings.setting(EditorRenderingSettingsKeys.caretShape).caretRenderer
  val isSmoothCaretEnabled = settings.setting(EditorRenderingSettingsKeys.caretSmoothAnimation)

  val languageId = dbEditor.document.languageId
  val fileAddress = dbEditor.document.locationFileAddress
  val lastUserActionTimestamp = cell { lastUserActionTimestamp(dbEditor) }

  // Starts at 0 and is passed to the component under the PostlinesBarrier key.
  val postlinesBarrier = state { 0L }

  // A cell holding the current second, shared with the component under SecondsState.
  val secondsCellForPostlinesRendering = activeCell {
    currentSecond()
  }

  // Recomputes the postlines barrier from the current second and the last user action time.
  _lambda {
    updatePostlinesBarrier(secondsCellForPostlinesRendering, lastUserActionTimestamp, postlinesBarrier)
  }
  _lambda {
    trackSyntaxEditorData(syntaxEditorData, settings, dbDocument, dbEditor)
  }

  val ast = syntaxEditorData.ast

  val lineWidgets = getLineWidgets(text, theme, mainCaret)
  val scrollCommand = dbEditor.layout?.scrollCommand
  val focusPlace = dbEditor.layout?.editorFocusPlace ?: EditorFocusPlace.EditorText
  // Extra data keyed by type, which the component reads apart from the positional EditorData
  // fields.
  val keyedSettings = OpenMap<EditorData> {
    // The gutter-disabled marker is added only when the feature flag is on; its presence is the
    // signal.
    if (FeatureFlags.disableGutter) {
      set(GutterDisabled, Unit)
    }
    set(EditorScrollCommandCellKey, scrollCommandTimestamp)
    set(EditorViewportObserverKey, viewportObserver(dbEditor, currentPluginScope))
    set(TextChunkWithOneParagraph, FeatureFlags.renderTextChunkWithOneParagraph)
    set(PostlinesBarrier, postlinesBarrier)
    set(SecondsState, secondsCellForPostlinesRendering)
    // Media type, language and file address are added only when present, so a missing key means
    // the value is unknown.
    dbEditor.document.mediaType?.let {
      set(MediaTypeEditorDataKey, it)
    }
    languageId?.let {
      set(LanguageIdEditorDataKey, it)
    }
    fileAddress?.let {
      set(FileAddressEditorDataKey, it)
    }
    set(PaintCurrentLine, highlightActiveLine)
    set(EditorEntityKey, dbEditor)
    if (relativeLineNumbers) {
      set(LineNumberRenderer, LineNumberRenderer { line: Long, lineWithCaret: Long ->
        val relativeLineNumber = abs(line - lineWithCaret)
        (if (relativeLineNumber == 0L) line + 1 else relativeLineNumber).toString()
      })
    }
  }
  val closedSyntaxHighlighter = syntaxEditorData.closedSyntaxHighlighter
  val linesLayout = linesCache.linesLayout()
  // When the layout has slices, only those ranges of the lines layout are shown; otherwise the
  // whole layout is used.
  val layout = dbEditor.layout?.slices?.let { ranges -> linesLayout.slice(ranges) } ?: linesLayout
  val interlineRenderer = interlineRenderer()
  // An explicit soft-wrap value in settings wins; when it is absent, the editor entity's own
  // soft-wrap state is used.
  val softWrapEnabled = settings[EditorSettingsKey(EditorSettingsKeys.softWrapEnabled)] as Boolean? ?: dbEditor.softWrapEnabled()
  val guideToSoftWrapBy = settings.setting(EditorRenderingSettingsKeys.guideToSoftWrapBy).toInt()
  val renderWhitespace = settings.setting(EditorRenderingSettingsKeys.renderWhitespace)
  val cacheResizer = EditorDataLinesCacheResizer(linesCache, inlayRenderer, foldRenderer, text, inlays, interlines, reactiveFolds, dbEditor)
  val foldableRegions = syntaxEditorData.foldableRegions
  // Read straight from frontend settings, so caller-supplied settings cannot change indent guides.
  val showIndentGuides = queryFrontendSettings(EditorRenderingSettingsKeys.showIndentGuides) as Boolean
  // Positional arguments: their order must match the EditorData constructor exactly.
  return EditorData(
    text,
    ast,
    mainCaret,
    auxCarets,
    markup,
    guides,
    gutterWidgets,
    inlays,
    interlines,
    postlines,
    foldableRegions,
    reactiveFolds,
    theme,
    popups,
    focusPlace,
    lineWidgets,
    scrollCommand,
    lastUserActionTimestamp,
    settings,
    keyedSettings,
    closedSyntaxHighlighter,
    EditorEntityViewEditorDataClosure6(dbEditor, theme, caretRenderer, mainCaret, isCaretBlinkEnabled, caretPulseEnabled,
                                       isSmoothCaretEnabled, text),
    inlayRenderer,
    gutterWidgetRenderer,
    interlineRenderer,
    postlinesView,
    foldRenderer,
    EditorEntityViewEditorDataClosure7(settings, interlines, languageId, dbDocument, fileAddress, dbEditor),
    layout,
    softWrapEnabled,
    guideToSoftWrapBy,
    showIndentGuides,
    renderWhitespace,
    { command ->
      scrollEditor(currentPluginScope, dbEditor, command)
    },
    { System.currentTimeMillis() },
    cacheResizer,
    { first, second, third, fourth ->
      editorOverlayView(first, second, third, fourth)
    }
  )
}

/**
 * Returns a new lambda on each call that renders an interline with the given editor data.
 */
private fun interlineRenderer(): @Composable NoriaContext.(Interline, BoundedOpenMap<EditorData, Any>) -> Unit = { interline, editorData ->
  interlineView(interline, editorData)
}

/**
 * Lays out the code generation message as a single row.
 */
@Composable
internal fun NoriaContext.generateCodeMessageView() {
  Row {
    generateCodeMessageRow()
  }
}

/**
 * Gathers markup and gutter widgets from every markup component of the document, keeping only
 * those editor-scoped components that belong to this editor.
 */
private fun EditorEntity.collectMarkupAndGutterWidgets(): Pair<IntervalsQuery<Long, MarkupData>, IntervalsQuery<Long, GutterWidget>> {
  val dbEditor = this
  // Sorted by layer in ascending order before the markup and gutter widgets are split into two
  // lists.
  val (markups, gutterWidgets) = entities(DocumentComponentEntity.documentAttr, document).asSequence()
    .filterIsInstance<DocumentMarkupEntity>()
    .filter { markup ->
      when (markup) {
        is EditorComponentEntity -> markup.editor == dbEditor
        else -> true
      }
    }
    .sortedBy { it.layer }
    .map { it.markup to it.gutterWidgets }
    .unzip()

  // The layout's own editor markup is appended after all document layers, or an empty set when
  // there is no layout.
  val editorMarkup = layout?.editorMarkup?.intervals ?: Intervals.droppingCollapsed().empty()
  // Null markups are skipped; when no source has any markup, the result is an empty query.
  val allMarkups = (markups + listOf(editorMarkup)).fold(IntervalsQuery.empty<Long, MarkupData>()) { acc, markup ->
    if (markup != null) acc.plus(markup) else acc
  }
  // Gutter widgets are merged the same way, with nulls skipped.
  return allMarkups to gutterWidgets.fold(IntervalsQuery.empty<Long, GutterWidget>()) { acc, gutterWidget ->
    if (gutterWidget != null) acc.plus(gutterWidget) else acc
  }
}

/**
 * Registers the editor view's action ids with the reported actions.
 */
fun ContributionScope.registerEditorViewActionIds() {
  reportedActions {
    editorViewActionIds()
  }
}
