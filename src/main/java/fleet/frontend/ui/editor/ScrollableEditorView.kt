package fleet.frontend.ui.editor

import androidx.compose.foundation.HorizontalScrollbar
import androidx.compose.foundation.ScrollbarStyle
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max

import fleet.common.document.EditorEntity
import fleet.compose.foundation.focusData
import fleet.compose.runtime.CellConsumer
import fleet.compose.runtime.rememberCell
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.frontend.layout.SplitPanelEntity
import fleet.kernel.change

import noria.Cell
import noria.ClosureContext
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.composable
import noria.memo
import noria.noriaContext
import noria.remember
import noria.state
import noria.model.Propagate
import noria.ui.components.FocusTargetScope
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorID
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.GutterLayout
import noria.ui.components.editor.GutterSide
import noria.ui.components.editor.InputMethodHandler
import noria.ui.components.editor.InterlineHostKey
import noria.ui.components.editor.laidOutPart
import noria.ui.core.ScrollDirection
import noria.ui.core.ScrollState
import noria.ui.core.WholeContentScrollbarAdapter
import noria.ui.core.hoverScrollBarThickness
import noria.ui.core.scrollCore

import kotlinx.coroutines.launch

/** Widest column of a centred editor (distraction-free mode, centred editor). */
private val centeredEditorMaxWidth = 900.dp

/**
 * The editor body: the editor with its gutter in a vertical scroll, the scroll bars with their marks, the floating
 * search, debug and file-status panels, the sticky lines and the template chooser, and the status bar below.
 */
internal fun NoriaContext.ScrollableEditor(
  editorData: State<EditorData>,
  verticalScrollState: StateCell<ScrollState>,
  horizontalScrollState: StateCell<ScrollState>,
  statusBar: Cell<EditorStatusBarData>,
  editorEntity: EditorEntity?,
  editorModel: EditorModel,
  modifier: Modifier = Modifier,
  paddingTop: Dp = 0.dp,
  overrideInputMethodHandler: InputMethodHandler? = null,
  stickyLinesView: ((NoriaContext, StickyLinesParams) -> Unit)? = null,
  templateChooserView: ((FocusTargetScope) -> Unit)? = null,
  searchPanelView: ((NoriaContext) -> Unit)? = null,
  runDebugPanelView: ((NoriaContext) -> Unit)? = null,
  fileStatusAndProblemsView: ((NoriaContext, ProblemsViewParams) -> Unit)? = null,
) {
  // set again at each layout of the panels, so that the padding follows their height: the text starts below them
  val searchAndDebugPanelsCoordinates = remember { mutableStateOf<LayoutCoordinates?>(null, neverEqualPolicy()) }
  // The density turns the panels' pixel height into dp.
  val density = getCurrent(LocalDensity)
  // The given padding plus the panels' height, with 0 before they are laid out. For example, 8.dp
  // plus 48 px at density 2 gives 32.dp.
  val totalPaddingTop = rememberCell { paddingTop + with(density) { (searchAndDebugPanelsCoordinates.value?.size?.height ?: 0).toDp() } }
  composable {
    // One closure carries every argument. The status bar and padding cells are read inside it, not
    // here.
    EditorColumn(modifier, ScrollableEditorViewScrollableEditorClosure2x1(
      editorData, searchAndDebugPanelsCoordinates, verticalScrollState, paddingTop, horizontalScrollState,
      fileStatusAndProblemsView, editorEntity, editorModel, overrideInputMethodHandler, stickyLinesView,
      templateChooserView, searchPanelView, runDebugPanelView, statusBar, totalPaddingTop,
    ))
  }
}

@Composable
private fun EditorColumn(modifier: Modifier, content: (ColumnScope) -> Unit) {
  // The closure casts its scope to NoriaContext, so it must get this wrapper rather than the plain
  // column scope.
  Column(modifier) { content(noria.NoriaColumnScope(androidx.compose.runtime.currentComposer, this)) }
}

/**
 * The editor beside its gutter: the gutter on the side the settings give, the editor in a horizontal scroll. The
 * gutter layout and the interline host go into the editor's meta; the focused editor publishes its model and the
 * gutter width. Returns the gutter layout, for what is drawn over the editor.
 */
fun NoriaContext.editorWithGutterView(
  editorData: State<EditorData>,
  editorModel: EditorModel,
  editorId: EditorID,
  overrideInputMethodHandler: InputMethodHandler?,
): GutterLayout {
  // Remembered so that focus requests and focus state survive recomposition.
  val editorFocusRequester = remember { FocusRequester() }
  val editorFocusState = remember { mutableStateOf<FocusState?>(null) }
  val interlineHostKey = remember { InterlineHostKey() }
  // Left unless the editor's meta names a side.
  val gutterSide = memo { editorData.value.meta[GutterSideKey] ?: GutterSide.Left }
  val extender: GutterExtender? = editorData.value.meta[GutterExtenderKey]
  // Recomputed only when the editor data, the side or the extender changes.
  val gutterLayout = memo(editorData, gutterSide, extender,
                          f = ScrollableEditorViewEditorWithGutterViewGutterLayoutClosure(editorData, gutterSide, extender))
  val collector = remember { ActionContextCollector() }
  // Only the first split panel gets the collector. With no panel, nothing is registered.
  val panel = SplitPanelEntity.all().firstOrNull()
  if (panel != null) {
    val pluginScope = getCurrent(fleet.frontend.LocalPluginScope)
    // Keyed by panel and collector, so the registration is launched once per pair rather than on
    // every recomposition.
    remember(panel, collector) {
      // change suspends, so it is launched, and composition goes on without waiting for it.
      pluginScope.launch { change { ScrollableEditorViewEditorWithGutterViewActionContextCollectorClosure1x1(panel, collector)(this) } }
    }
  }
  noria.ui.withModifier(this, Modifier.focusData(ScrollableEditorViewEditorWithGutterViewClosure3(editorModel, gutterLayout)),
                        ScrollableEditorViewEditorWithGutterViewClosure4(laidOutPart(editorData), interlineHostKey, gutterLayout, extender,
                                                                        editorModel, editorFocusRequester, editorId,
                                                                        overrideInputMethodHandler, gutterSide,
                                                                        editorFocusState))
  // The same layout the editor was composed with, so whatever is drawn over it lines up with the
  // gutter.
  return gutterLayout
}

/** The status bar under an editor: the navigation bar of the file, then the file details (position, encoding …). */
fun NoriaContext.EditorStatusBar(
  statusBarData: State<EditorStatusBarData>,
  modifier: Modifier = Modifier,
  onAction: (ClosureContext) -> Unit = {},
) = composable {
  // The navigation bar comes first and the details second. The row pushes them to opposite ends.
  StatusBarRow(modifier,
               ScrollableEditorViewEditorStatusBarClosure1x3(statusBarData, onAction),
               ScrollableEditorViewEditorStatusBarClosure1x4(statusBarData))
}

@Composable
private fun StatusBarRow(modifier: Modifier, navigationBar: (RowScope) -> Unit, fileDetails: (RowScope) -> Unit) {
  // A fixed height of statusBarHeight. SpaceBetween leaves the free width between the two parts.
  Row(modifier.fillMaxWidth().height(statusBarHeight),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically) {
    // One scope serves both parts, so each can use it as a Noria context.
    val rowScope = noria.NoriaRowScope(androidx.compose.runtime.currentComposer, this)
    navigationBar(rowScope)
    fileDetails(rowScope)
  }
}

/** A scrolled area in [direction] around [body], without a scroll bar: the editor's bars are drawn over it. */
fun withScrollCore(ctx: NoriaContext, direction: ScrollDirection, scrollState: StateCell<ScrollState>, body: (NoriaContext) -> Unit) =
  ctx.scrollCore(direction, Propagate.CONTINUE, scrollState, null, body)

/** The editor's horizontal scroll bar, when [visible]. */
fun NoriaContext.horizontalScrollBar(scrollState: StateCell<ScrollState>, visible: Boolean) {
  // Returns before reading the scroll state, so a hidden bar does not depend on it.
  if (!visible) return
  val state = read(scrollState)
  val style = editorScrollbarStyle()
  composable {
    HorizontalScrollbar(rememberScrollbarAdapter(state.state), Modifier.fillMaxWidth(), style = style)
  }
}

/** The editor's vertical scroll bar, when [visible]. */
fun NoriaContext.verticalScrollbar(scrollState: StateCell<ScrollState>, visible: Boolean) {
  if (!visible) return
  val state = read(scrollState)
  val style = editorScrollbarStyle()
  composable {
    val laidOut = rememberScrollbarAdapter(state.state)
    // The whole-content adapter wraps the laid-out one. It is remembered per state and adapter, so
    // it is not rebuilt on every recomposition.
    VerticalScrollbar(androidx.compose.runtime.remember(state, laidOut) { WholeContentScrollbarAdapter(state, laidOut) },
                      Modifier.fillMaxHeight(), style = style)
  }
}

/** Scroll bars of the editor: as thick as a hovered scroll bar, in the theme's thumb colours. */
private fun NoriaContext.editorScrollbarStyle(): ScrollbarStyle = ScrollbarStyle(
  minimalHeight = 16.dp,
  thickness = hoverScrollBarThickness(),
  shape = RoundedCornerShape(4.dp),
  hoverDurationMillis = 300,
  unhoverColor = theme[ThemeKeys.scrollbarThumbDefault],
  hoverColor = theme[ThemeKeys.scrollbarThumbHovered],
)

/** [content] in a column of at most [centeredEditorMaxWidth] in the middle when [centered]; as it is otherwise. */
fun NoriaContext.centeredEditorView(centered: Boolean, content: @Composable NoriaContext.() -> Unit) {
  // When not centred, the content is composed as it is, with no wrapping boxes.
  if (!centered) {
    composable { content() }
    return
  }
  // noriaContext() gives the content its Noria receiver inside the Compose lambda.
  composable { CenteredColumn { noriaContext().content() } }
}

@Composable
private fun CenteredColumn(content: @Composable () -> Unit) {
  // The outer box fills the area and puts the column at the top centre. Its minimum size is not
  // passed on, so the column may be narrower.
  Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter, propagateMinConstraints = false) {
    // At most 900.dp, and full width below that. For example, in 1200.dp the column is 900.dp with
    // 150.dp on either side. The content gets the column's minimum size.
    Box(Modifier.fillMaxHeight().widthIn(max = centeredEditorMaxWidth).fillMaxWidth(), propagateMinConstraints = true) {
      content()
    }
  }
}

/** How far an editor scrolls past its last line. */
enum class OverscrollKind {
  /** Not past the last line. */
  None,

  /** Until the last line is at the top of the viewport. */
  Full,
}

/** The padding under the editor's last line that lets it scroll as [kind] says, in a viewport as [viewportCell] gives. */
fun overscrollPadding(ctx: ReadScope, viewportCell: Cell<Dp?>, kind: OverscrollKind, paddingTop: Dp): Dp =
  when (kind) {
    OverscrollKind.None -> 0.dp
    OverscrollKind.Full -> {
      // Before layout the viewport height is unknown and counts as 0, which gives no padding.
      val viewportHeight = ctx.read(viewportCell) ?: 0.dp
      // Never negative. For example, a 600.dp viewport with 60.dp of top padding gives 600 − 60 −
      // 40 = 500.dp.
      max(viewportHeight - paddingTop - 40.dp, 0.dp)
    }
  }

/** The path of the file the status bar is about, its folders then its name; a click gives the editor the focus. */
fun NoriaContext.NavigationBar(statusBarData: State<EditorStatusBarData>, requestEditorFocus: (ClosureContext) -> Unit) {
  // Without a file address there is no navigation bar.
  val fileAddress = statusBarData.value.fileAddress ?: return
  // Empty segments from a leading, trailing or doubled slash are dropped. For example,
  // /src/main/A.kt gives src, main and A.kt.
  val segments = fileAddress.path.path.split('/').filter { it.isNotEmpty() }
  val textColor = theme[ThemeKeys.textSecondary]
  // Every click passes the same fixed context object.
  composable { NavigationBarRow(segments, textColor) { requestEditorFocus(NavigationBarClosureContext) } }
}

@Composable
private fun NavigationBarRow(segments: List<String>, textColor: androidx.compose.ui.graphics.Color, onClick: () -> Unit) {
  Row(Modifier.padding(horizontal = 8.dp).clickable(onClick = onClick),
      horizontalArrangement = Arrangement.spacedBy(4.dp),
      verticalAlignment = Alignment.CenterVertically) {
    segments.forEachIndexed { index, segment ->
      if (index > 0) UiText(text = "\u203a", color = textColor)
      UiText(text = segment, color = textColor)
    }
  }
}

/**
 * Holds no state, so one object serves every click.
 */
private object NavigationBarClosureContext : ClosureContext
