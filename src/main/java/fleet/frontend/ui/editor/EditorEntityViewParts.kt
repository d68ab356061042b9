package fleet.frontend.ui.editor

import andel.editor.MutableEditor
import andel.editor.insertAtAllCarets
import andel.lines.Fold
import andel.lines.GutterWidget
import andel.lines.Inlay
import andel.lines.Interline
import andel.lines.Postline

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.exists

import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.languageId
import fleet.common.document.locationFileAddress
import fleet.compose.foundation.FocusBinding
import fleet.compose.foundation.FocusDataContext
import fleet.compose.foundation.focusBinding
import fleet.compose.runtime.rememberCell
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.EditorLayoutFocusPlace
import fleet.frontend.editor.SyntaxEditorData
import fleet.frontend.editor.actions.EditorActionId
import fleet.frontend.editor.layout
import fleet.frontend.editor.mutateNoCommand
import fleet.frontend.editor.searchSession
import fleet.frontend.template.FileTemplateChooserEntity
import fleet.frontend.template.applyFileTemplate
import fleet.frontend.template.closeFileTemplateChooser
import fleet.frontend.template.fileTemplates
import fleet.frontend.template.openFileTemplateChooser
import fleet.kernel.plugins.PluginScope
import fleet.util.openmap.BoundedOpenMap

import noria.Cell
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.composable
import noria.model.ActionContext
import noria.model.ActionId
import noria.model.components.editor.EditorSettingsDomain
import noria.model.performAction
import noria.noriaContext
import noria.sideEffect
import noria.ui.components.FocusTargetScope
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorViewport
import noria.ui.core.ScrollState

/** The editor of an editor view, with its gutter, panels and status bar, as its settings say. */
@Composable
internal fun NoriaContext.editorEntityViewContent(
  editorData: State<EditorData>,
  horizontalScrollState: StateCell<ScrollState>,
  verticalScrollState: StateCell<ScrollState>,
  editor: EditorEntity,
  settings: BoundedOpenMap<EditorSettingsDomain, Any>,
  focusBinding: FocusBinding,
  searchPanelView: ((NoriaContext) -> Unit)?,
  templateChooserView: ((FocusTargetScope) -> Unit)?,
  runDebugPanelView: ((NoriaContext) -> Unit)?,
  stickyLinesView: ((NoriaContext, StickyLinesParams) -> Unit)?,
  fileStatusAndProblemsView: ((NoriaContext, ProblemsViewParams) -> Unit)?,
  pluginScope: PluginScope,
) {
  // Remembered per editor and plugin scope. A new editor or scope builds a new model; other
  // recompositions reuse the old one.
  val editorModel = androidx.compose.runtime.remember(editor, pluginScope) { editor.editorModel(pluginScope, oneLine = false) }
  val statusBar = rememberCell { editorStatusBarData(editor, settings) }
  ScrollableEditor(
    editorData = editorData,
    verticalScrollState = verticalScrollState,
    horizontalScrollState = horizontalScrollState,
    statusBar = statusBar,
    editorEntity = editor,
    editorModel = editorModel,
    modifier = Modifier.fillMaxSize().focusBinding(focusBinding),
    stickyLinesView = stickyLinesView,
    templateChooserView = templateChooserView,
    searchPanelView = searchPanelView,
    runDebugPanelView = runDebugPanelView,
    fileStatusAndProblemsView = fileStatusAndProblemsView,
  )
}

/** Which part of the editor view should hold the focus: the search panel while one is open, the text otherwise. */
internal fun ReadScope.editorFocusHandler(editor: EditorEntity): Any? =
  if (editor.exists() && editor.searchSession != null) EditorLayoutFocusPlace.SearchPanel
  else EditorLayoutFocusPlace.Editor

/** The focus moved to [activeId] in the editor view: the editor is focused while its text is. */
internal fun editorFocusBinding(pluginScope: PluginScope, editor: EditorEntity, activeId: Any?, focused: Boolean) {
  // Runs asynchronously in a later transaction. The editor may be gone by then, hence the exists
  // check.
  pluginScope.changeAsync {
    if (editor.exists()) {
      // Focus in the search panel counts as not focused, although the panel is part of the editor
      // view.
      editor[EditorEntity.focusedAttr] = focused && activeId == EditorLayoutFocusPlace.Editor
    }
  }
}

/** What the actions of a focused editor view get: the editor. */
internal fun FocusDataContext.editorFocusDataModifier(editor: EditorEntity) {
  put(FleetDataKeys.editorEntity, editor)
}

/** Runs [f] on [dbEditor] in this transaction, when it still exists. */
fun ChangeScope.mutateEditor(dbEditor: EditorEntity, f: MutableEditor.() -> Unit) =
  EditorEntityViewEditorModelMutateClosure1x1(dbEditor, f).invoke(this)

/** The scroll-command time an editor view starts from: any scroll command the editor has is still to be done. */
internal fun initialScrollCommandTimestamp(@Suppress("UNUSED_PARAMETER") editor: EditorEntity): Long = 0L

/** When the user last typed or moved a caret in [editor]. */
internal fun ReadScope.lastUserActionTimestamp(editor: EditorEntity): Long = editor.lastUserActionTimestamp

/** The current second of the clock. */
internal fun ReadScope.currentSecond(): Long = System.currentTimeMillis() / 1000

/** Lets postlines show again once the user has done nothing for [POSTLINES_DEBOUNCE_MS] ms. */
internal fun NoriaContext.updatePostlinesBarrier(seconds: Cell<Long>, lastUserAction: Cell<Long>, barrier: StateCell<Long>) {
  // Seconds back to ms, so the wait grows in whole seconds. E.g. with the last action at 10_400
  // ms, second 10 gives now = 10_000 and a negative gap, so postlines wait at least until second
  // 11.
  val now = read(seconds) * 1000
  val last = read(lastUserAction)
  // The barrier only moves forward, once per user action. Reading it untracked keeps its own
  // update from rerunning this check.
  if (now - last >= POSTLINES_DEBOUNCE_MS && barrier.readNonReactiveValue() < last) {
    // Written in a side effect, since writing state during composition would invalidate the
    // running composition.
    sideEffect { barrier.update { last } }
  }
}

/**
 * Reads the cell without subscribing the caller to it.
 */
private fun <T> StateCell<T>.readNonReactiveValue(): T = with(this) { noria.NonReactiveReadScope.read() }

/** Keeps the syntax data of the editor's document up to date: the plain text of this front end has none to follow. */
internal fun NoriaContext.trackSyntaxEditorData(
  @Suppress("UNUSED_PARAMETER") syntaxEditorData: SyntaxEditorData,
  @Suppress("UNUSED_PARAMETER") settings: BoundedOpenMap<EditorSettingsDomain, Any>,
  @Suppress("UNUSED_PARAMETER") document: DocumentEntity,
  @Suppress("UNUSED_PARAMETER") editor: EditorEntity,
) {
}

/** Draws an inlay as the renderer registered for its class does; its text when none is. */
internal fun NoriaContext.editorInlayRenderer(inlay: Inlay) {
  val renderer = fleet.frontend.inlayRendererOf(inlay)
  // The fallback draws the inlay's toString, so an inlay with no renderer still shows and takes
  // space.
  if (renderer != null) renderer(this, inlay)
  else composable { UiText(inlay.toString(), theme[ThemeKeys.textSecondary]) }
}

/** Draws the placeholder of a fold as the renderer registered for its class does; in a rounded box when none is. */
internal fun NoriaContext.editorFoldRenderer(fold: Fold) {
  val renderer = fleet.frontend.foldRendererOf(fold)
  if (renderer != null) renderer(this, fold)
  else composable { FoldPlaceholder(fold.placeholder, theme) }
}

@Composable
private fun FoldPlaceholder(placeholder: String, theme: noria.model.Theme) {
  Box(Modifier.background(theme[ThemeKeys.editorFoldIndicatorBackgroundHovered], RoundedCornerShape(3.dp)).padding(horizontal = 2.dp)) {
    UiText(placeholder, theme[ThemeKeys.textSecondary])
  }
}

/** Draws a gutter widget: widgets of this front end carry nothing to draw. */
internal fun NoriaContext.editorGutterWidgetRenderer(
  @Suppress("UNUSED_PARAMETER") gutterWidget: GutterWidget,
  @Suppress("UNUSED_PARAMETER") line: Long,
  @Suppress("UNUSED_PARAMETER") editorData: BoundedOpenMap<EditorData, Any>,
) {
}

/** Draws an interline between lines: its text. */
@Composable
internal fun NoriaContext.interlineView(interline: Interline, @Suppress("UNUSED_PARAMETER") meta: BoundedOpenMap<EditorData, Any>) {
  UiText(interline.toString(), theme[ThemeKeys.textSecondary], Modifier.padding(horizontal = 4.dp))
}

/** Draws the postlines of a line after its end. */
@Composable
internal fun NoriaContext.postlinesRow(postlines: List<Pair<Long, Postline>>, @Suppress("UNUSED_PARAMETER") meta: BoundedOpenMap<EditorData, Any>) {
  Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
    // Positions are ignored: postlines draw in list order, 8 dp apart.
    for ((_, postline) in postlines) {
      UiText(postline.toString(), theme[ThemeKeys.textTertiary])
    }
  }
}

/** The banner of an empty editor whose file has no language: a click opens the language selector. */
@Composable
internal fun NoriaContext.selectLanguageMessage(meta: BoundedOpenMap<EditorData, Any>) {
  // Null when the editor data carries no editor. The click then does nothing.
  val editor = meta[EditorEntityKey]
  editorMessage("Select a language for this file") {
    // Built from ActionContext.EMPTY, so the action gets this editor and nothing else of the
    // current context.
    if (editor != null) performAction(ActionContext.EMPTY.put(FleetDataKeys.editorEntity, editor), EditorActionId.ShowLanguageSelector.id)
  }
}

/** The banner of an empty editor whose language has templates: a click opens the template chooser. */
@Composable
internal fun NoriaContext.chooseTemplateMessage(meta: BoundedOpenMap<EditorData, Any>) {
  val editor = meta[EditorEntityKey]
  // Read while composing, because the click handler runs outside composition and cannot read
  // composition locals.
  val pluginScope = getCurrent(fleet.frontend.LocalPluginScope)
  editorMessage("Choose a file template") {
    // The editor may be closed between the click and the transaction.
    if (editor != null) pluginScope.changeAsync { if (editor.exists()) openFileTemplateChooser(editor) }
  }
}

/** The banner of an empty editor whose only template is written by the AI assistant. */
@Composable
internal fun NoriaContext.generateCodeMessageRow() {
  UiText("Generate code with the AI Assistant", theme[ThemeKeys.textTertiary], Modifier.padding(horizontal = 4.dp))
}

@Composable
private fun NoriaContext.editorMessage(text: String, onClick: () -> Unit) {
  UiText(text, theme[ThemeKeys.textTertiary], Modifier.clickable(onClick = onClick).padding(horizontal = 4.dp, vertical = 2.dp))
}

/** The template chooser at the top of an editor: a click on a template fills the editor with it. */
internal fun FocusTargetScope.fileTemplateChooserView(chooser: FileTemplateChooserEntity) {
  val editor = chooser.editor
  // Read once per draw. A clicked index points into this same captured list.
  val templates = fileTemplates(editor.document.languageId, editor.document.locationFileAddress)
  // The last path segment, or empty when the document has no file address. E.g. "src/app/Main.kt"
  // gives "Main.kt".
  val fileName = editor.document.locationFileAddress?.path?.path?.substringAfterLast('/') ?: ""
  val pluginScope = getCurrent(fleet.frontend.LocalPluginScope)
  // Read here while composing; the composable below gets it as a parameter.
  val theme = theme
  composable {
    // Both handlers run asynchronously and check that the chooser still exists, since an earlier
    // click may already have applied or closed it.
    TemplateChooser(templates.map { it.name }, theme, onChoose = { index ->
      pluginScope.changeAsync { if (chooser.exists()) applyFileTemplate(chooser, templates[index], fileName) }
    }, onClose = {
      pluginScope.changeAsync { if (chooser.exists()) closeFileTemplateChooser(chooser) }
    })
  }
}

@Composable
private fun TemplateChooser(names: List<String>, theme: noria.model.Theme, onChoose: (Int) -> Unit, onClose: () -> Unit) {
  Column(Modifier.fillMaxWidth().padding(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
    UiText("Choose a template", theme[ThemeKeys.textSecondary])
    names.forEachIndexed { index, name ->
      UiText(name, theme[ThemeKeys.textPrimary], Modifier.clickable { onChoose(index) }.padding(horizontal = 4.dp, vertical = 2.dp))
    }
    UiText("Close", theme[ThemeKeys.textTertiary], Modifier.clickable(onClick = onClose).padding(horizontal = 4.dp, vertical = 2.dp))
  }
}

/** A floating run/debug panel over the editor, from a plugin. */
data class FloatingDebugPanelRenderer(override val eid: Int) : Entity {
  val renderer: (NoriaContext) -> Unit by RendererAttr

  companion object : EntityType<FloatingDebugPanelRenderer>(FloatingDebugPanelRenderer::class, ::FloatingDebugPanelRenderer) {
    val RendererAttr = requiredTransient<(NoriaContext) -> Unit>("renderer")
  }
}

internal fun NoriaContext.runDebugPanelView(renderer: FloatingDebugPanelRenderer) = renderer.renderer(this)

/** Tells nobody of the viewport: no back end of this front end follows what an editor shows. */
internal fun viewportObserver(@Suppress("UNUSED_PARAMETER") editor: EditorEntity, @Suppress("UNUSED_PARAMETER") pluginScope: PluginScope): (EditorViewport) -> Unit = {}

/** Asks the editor's layout to perform a scroll [command]. */
internal fun scrollEditor(pluginScope: PluginScope, editor: EditorEntity, command: Any?) {
  // Only stored on the layout. An editor with no layout drops the command.
  pluginScope.changeAsync {
    if (editor.exists()) editor.layout?.let { it[EditorLayoutEntity.scrollCommandAttr] = command }
  }
}

/** Draws what the editor asks to draw over its text: nothing of this front end does. */
internal fun NoriaContext.editorOverlayView(
  @Suppress("UNUSED_PARAMETER") first: Any?,
  @Suppress("UNUSED_PARAMETER") second: Any?,
  @Suppress("UNUSED_PARAMETER") third: Any?,
  @Suppress("UNUSED_PARAMETER") fourth: Any?,
) {
}

/** The actions of the editor view, reported for usage statistics. */
internal fun editorViewActionIds(): List<ActionId> = listOf(ActionId("editor/show-context-menu"))

/** Types the performance test's marker into the editor, as a user would. */
internal suspend fun reportEditorSpanAction(
  @Suppress("UNUSED_PARAMETER") actionContextCollector: ActionContextCollector,
  editor: EditorEntity,
  pluginScope: PluginScope,
  text: String,
) {
  // Inserts at every caret, as typing does. join suspends until the mutation completes, so the
  // caller resumes once the text is in.
  editor.editorModel(pluginScope, oneLine = false).mutate { insertAtAllCarets(text) }.join()
}
