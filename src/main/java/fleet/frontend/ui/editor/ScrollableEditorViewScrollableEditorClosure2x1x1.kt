/*
 * Renders the editor part of a column and, when needed, a status bar row beneath it, inside a
 * Noria context. It first works out whether the status bar is visible from the status bar state.
 * It then keeps a focus requester, a focus state and a gutter layout state across runs. All of
 * these, together with the constructor's views and states, go to a boundary-wrapped editor
 * closure. Each step sits between Runtime.enterScope and Runtime.exitScope with its own number,
 * and every enter must be matched by an exit before the next step.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Dp

import fleet.common.document.EditorEntity

import noria.NoriaContext
import noria.ui.components.editor.GutterLayout
import noria.StateCell
import noria.memo
import noria.remember
import noria.impl.Runtime
import noria.ui.components.FocusTargetScope
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.InputMethodHandler
import noria.ui.core.ScrollState
import noria.ui.core.boundary

/**
 * Most constructor values are only handed on to the editor closure; columnScope is the one the
 * closure gets without it appearing in the capture array.
 */
internal class ScrollableEditorViewScrollableEditorClosure2x1x1(
  private val editorData: State<EditorData>,
  private val searchAndDebugPanelsCoordinates: MutableState<LayoutCoordinates?>,
  private val verticalScrollState: StateCell<ScrollState>,
  private val paddingTop: Dp,
  private val horizontalScrollState: StateCell<ScrollState>,
  private val fileStatusAndProblemsView: ((NoriaContext, ProblemsViewParams) -> Unit)?,
  private val editorEntity: EditorEntity?,
  private val editorModel: EditorModel,
  private val overrideInputMethodHandler: InputMethodHandler?,
  private val stickyLinesView: ((NoriaContext, StickyLinesParams) -> Unit)?,
  private val templateChooserView: ((FocusTargetScope) -> Unit)?,
  private val searchPanelView: ((NoriaContext) -> Unit)?,
  private val runDebugPanelView: ((NoriaContext) -> Unit)?,
  private val columnScope: ColumnScope,
) : (NoriaContext, State<EditorStatusBarData>, State<Dp>) -> Unit {
  override fun invoke(cellConsumer: NoriaContext, statusBar: State<EditorStatusBarData>, totalPaddingTop: State<Dp>) {
    Runtime.enterScope(cellConsumer, 498)
    // The visibility flag is read twice below: it is passed to the editor closure and it gates the
    // status bar row, so both always agree for one run.
    val isStatusBarVisible: Boolean = cellConsumer.memo(
      Runtime.closure(arrayOf<Any?>(statusBar), ScrollableEditorViewScrollableEditorIsStatusBarVisibleClosure2x1x1x1(statusBar))
    )
    Runtime.exitScope(cellConsumer)

    Runtime.enterScope(cellConsumer, 499)
    // Keyed on the constant Unit, so one requester is made and reused. The editor closure and the
    // status bar row share this same instance.
    val editorFocusRequester: FocusRequester = cellConsumer.remember(Unit) {
      FocusRequester()
    }
    Runtime.exitScope(cellConsumer)

    Runtime.enterScope(cellConsumer, 500)
    // Starts as null until the editor closure records a focus state into it.
    val editorFocusState: MutableState<FocusState?> = cellConsumer.remember(Unit) {
      mutableStateOf<FocusState?>(null)
    }
    Runtime.exitScope(cellConsumer)

    Runtime.enterScope(cellConsumer, 501)
    // Starts as null; only the editor closure receives it, to hold the gutter layout.
    val gutterLayoutState: MutableState<GutterLayout?> = cellConsumer.remember(Unit) {
      mutableStateOf<GutterLayout?>(null)
    }
    Runtime.exitScope(cellConsumer)

    Runtime.enterScope(cellConsumer, 554)
    // The array lists the same values the closure is built from, in the same order, except
    // columnScope.
    cellConsumer.boundary(
      Runtime.closure(
        arrayOf<Any?>(
          editorData, searchAndDebugPanelsCoordinates, verticalScrollState, isStatusBarVisible, paddingTop,
          horizontalScrollState, fileStatusAndProblemsView, editorEntity, editorFocusRequester, editorFocusState,
          totalPaddingTop, gutterLayoutState, editorModel, overrideInputMethodHandler, stickyLinesView,
          templateChooserView, searchPanelView, runDebugPanelView
        ),
        ScrollableEditorViewScrollableEditorClosure2x1x1x1(
          editorData, searchAndDebugPanelsCoordinates, verticalScrollState, isStatusBarVisible, paddingTop,
          horizontalScrollState, fileStatusAndProblemsView, editorEntity, editorFocusRequester, editorFocusState,
          totalPaddingTop, gutterLayoutState, editorModel, overrideInputMethodHandler, stickyLinesView,
          templateChooserView, searchPanelView, runDebugPanelView, columnScope
        )
      )
    )
    Runtime.exitScope(cellConsumer)

    // Status bar row below the editor, only while it has something to show
    if (isStatusBarVisible) {
      Runtime.enterScope(cellConsumer, 556)
      // Fixed to statusBarHeight and centred vertically; the row content gets the editor's focus
      // requester along with the status bar data.
      Row(cellConsumer,
        Modifier.height(statusBarHeight),
        verticalAlignment = Alignment.CenterVertically,
        content = Runtime.closure(
          arrayOf<Any?>(statusBar, editorFocusRequester),
          ScrollableEditorViewScrollableEditorClosure2x1x1x2(statusBar, editorFocusRequester)
        )
      )
      Runtime.exitScope(cellConsumer)
    }
  }
}
