/*
 * Builds the scrollable editor body inside a column. It derives an overscroll kind, a vertical
 * scroll model fitted to the search and debug panels, a bottom padding, a scrollbar area width and
 * a viewport holder, then feeds them to a remembered editor-data cell and a consumer closure that
 * renders the editor. Each step sits in its own enterScope/exitScope pair. The steps run in this
 * order because later closures capture earlier results; bottom padding, for instance, needs both
 * the overscroll kind and the adjusted scroll model.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import noria.remember
import noria.ui.components.editor.EditorViewport
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import fleet.common.document.EditorEntity
import fleet.compose.runtime.CellConsumer
import fleet.compose.runtime.rememberCell

import noria.NoriaContext
import noria.StateCell
import noria.cell
import noria.impl.Runtime
import noria.memo
import noria.ui.components.FocusTargetScope
import noria.ui.components.adjustVerticalScrollToPadding
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.GutterLayout
import noria.ui.components.editor.InputMethodHandler
import noria.ui.core.ScrollState
import noria.ui.core.hoverScrollBarThickness

/**
 * Captures the inputs that invoke passes on to nested closures; columnScope reaches only the final
 * consumer closure and no other step uses it.
 */
internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1(
  private val editorData: State<EditorData>,
  private val searchAndDebugPanelsCoordinates: MutableState<LayoutCoordinates?>,
  private val verticalScrollState: StateCell<ScrollState>,
  private val isStatusBarVisible: Boolean,
  private val paddingTop: Dp,
  private val horizontalScrollState: StateCell<ScrollState>,
  private val fileStatusAndProblemsView: (NoriaContext.(ProblemsViewParams) -> Unit)?,
  private val editorEntity: EditorEntity?,
  private val editorFocusRequester: FocusRequester,
  private val editorFocusState: MutableState<FocusState?>,
  private val totalPaddingTop: State<Dp>,
  private val gutterLayoutState: MutableState<GutterLayout?>,
  private val editorModel: EditorModel,
  private val overrideInputMethodHandler: InputMethodHandler?,
  private val stickyLinesView: (NoriaContext.(StickyLinesParams) -> Unit)?,
  private val templateChooserView: (FocusTargetScope.() -> Unit)?,
  private val searchPanelView: (NoriaContext.() -> Unit)?,
  private val runDebugPanelView: (NoriaContext.() -> Unit)?,
  private val columnScope: ColumnScope,
): Function1<NoriaContext, Unit> {

  override fun invoke(
    context: NoriaContext,
  ) {
    Runtime.enterScope(context, 502)
    // Overscroll kind depends only on editorData; it is memoized here and later feeds the
    // bottom-padding cell.
    val overscrollKind = context.memo(Runtime.closure(arrayOf<Any?>(editorData), ScrollableEditorViewScrollableEditorOverscrollKindClosure2x1x1x1x1(editorData)))
    Runtime.exitScope(context)
    val verticalScrollStateModel = run {
      Runtime.enterScope(context, 503)
      // The vertical scroll state is adapted to the layout coordinates of the search and debug
      // panels; the bottom-padding cell and the consumer both receive this adapted model, and the
      // consumer also gets the raw verticalScrollState.
      val result = context.adjustVerticalScrollToPadding(searchAndDebugPanelsCoordinates, verticalScrollState)
      Runtime.exitScope(context)
      result
    }
    val bottomPadding = run {
      Runtime.enterScope(context, 506)
      // Bottom padding is a cell over status bar visibility, the adjusted scroll model, overscroll
      // kind and top padding, so the editor-data cell and the consumer read it as a cell rather
      // than a fixed value.
      val result = context.cell(Runtime.closure(arrayOf<Any?>(isStatusBarVisible, verticalScrollStateModel, overscrollKind, paddingTop), ScrollableEditorViewScrollableEditorBottomPaddingClosure2x1x1x1x1(isStatusBarVisible, verticalScrollStateModel, overscrollKind, paddingTop)))
      Runtime.exitScope(context)
      result
    }
    // Hover scrollbar thickness plus an 8dp margin.
    val verticalScrollbarAreaWidth = run {
      Runtime.enterScope(context, 507)
      val result = context.hoverScrollBarThickness()
      Runtime.exitScope(context)
      result
    }.plus(8.dp)
    val viewportState = run {
      Runtime.enterScope(context, 508)
      // The viewport holder starts as null and is remembered, so the editor-data closure and the
      // consumer share the same MutableState across calls.
      val result = context.remember {
        mutableStateOf<EditorViewport?>(null)
      }
      Runtime.exitScope(context)
      result
    }
    val editorDataCell = run {
      Runtime.enterScope(context, 509)
      // Combines editorData with scrollbar width, bottom padding, horizontal scroll, the problems
      // view, the entity and the viewport holder into one remembered cell.
      val result = context.rememberCell(Runtime.closure(arrayOf<Any?>(editorData, verticalScrollbarAreaWidth, bottomPadding, horizontalScrollState, fileStatusAndProblemsView, editorEntity, viewportState), ScrollableEditorViewScrollableEditorEditorDataClosure2x1x1x1x1(editorData, verticalScrollbarAreaWidth, bottomPadding, horizontalScrollState, fileStatusAndProblemsView, editorEntity, viewportState)))
      Runtime.exitScope(context)
      result
    }
    Runtime.enterScope(context, 553)
    // CellConsumer hands the editor-data cell to the rendering closure, which also gets focus,
    // gutter, input method, sticky-line, template, search and run-debug inputs.
    context.CellConsumer(editorDataCell, Runtime.closure(arrayOf<Any?>(editorFocusRequester, editorFocusState, verticalScrollStateModel, totalPaddingTop, gutterLayoutState, editorModel, overrideInputMethodHandler, stickyLinesView, verticalScrollState, paddingTop, viewportState, templateChooserView, horizontalScrollState, bottomPadding, searchPanelView, runDebugPanelView, searchAndDebugPanelsCoordinates, fileStatusAndProblemsView, editorEntity), ScrollableEditorViewScrollableEditorClosure2x1x1x1x1(editorFocusRequester, editorFocusState, verticalScrollStateModel, totalPaddingTop, gutterLayoutState, editorModel, overrideInputMethodHandler, stickyLinesView, verticalScrollState, paddingTop, viewportState, templateChooserView, horizontalScrollState, bottomPadding, searchPanelView, runDebugPanelView, searchAndDebugPanelsCoordinates, fileStatusAndProblemsView, editorEntity, columnScope)))
    Runtime.exitScope(context)
  }
}
