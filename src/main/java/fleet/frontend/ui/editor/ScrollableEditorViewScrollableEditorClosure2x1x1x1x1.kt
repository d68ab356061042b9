/*
 * Acts as a two-argument function that keeps the editor's focus, scroll, padding, layout-state and
 * optional panel values fixed at construction. When invoked, it joins them with the per-call
 * editor data state and passes all of it to a new inner closure given to boundary. Only the editor
 * data state varies between calls.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Dp

import fleet.common.document.EditorEntity

import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.ui.components.FocusTargetScope
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.EditorViewport
import noria.ui.components.editor.GutterLayout
import noria.ui.components.editor.InputMethodHandler
import noria.ui.core.boundary
import noria.ui.core.ScrollState

/**
 * Consumes the editor data state and renders the editor content inside a
 * boundary, handing the captured state on to the boundary's content.
 */
internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1(
  private val editorFocusRequester: FocusRequester,
  private val editorFocusState: MutableState<FocusState?>,
  private val verticalScrollStateModel: StateCell<ScrollState>,
  private val totalPaddingTop: State<Dp>,
  private val gutterLayoutState: MutableState<GutterLayout?>,
  private val editorModel: EditorModel,
  private val overrideInputMethodHandler: InputMethodHandler?,
  private val stickyLinesView: ((NoriaContext, StickyLinesParams) -> Unit)?,
  private val verticalScrollState: StateCell<ScrollState>,
  private val paddingTop: Dp,
  private val viewportState: MutableState<EditorViewport?>,
  private val templateChooserView: ((FocusTargetScope) -> Unit)?,
  private val horizontalScrollState: StateCell<ScrollState>,
  private val bottomPadding: Cell<Dp>,
  private val searchPanelView: ((NoriaContext) -> Unit)?,
  private val runDebugPanelView: ((NoriaContext) -> Unit)?,
  private val searchAndDebugPanelsCoordinates: MutableState<LayoutCoordinates?>,
  private val fileStatusAndProblemsView: ((NoriaContext, ProblemsViewParams) -> Unit)?,
  private val editorEntity: EditorEntity?,
  private val column: ColumnScope,
) : (NoriaContext, State<EditorData>) -> Unit {
  /**
   * Each call builds a fresh inner closure, so the editorDataState it receives is captured per
   * invocation rather than stored on this object.
   */
  override fun invoke(cellConsumer: NoriaContext, editorDataState: State<EditorData>) {
    // The arguments are positional, and their order differs from this class's constructor: column
    // comes first and editorDataState follows editorFocusState. Any reordering must match the
    // inner constructor. verticalScrollStateModel and verticalScrollState share the type
    // StateCell<ScrollState>, so swapping them would still compile without error. Nullable views
    // and editorEntity are passed on as they are.
    cellConsumer.boundary(
      ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1(
        column,
        editorFocusRequester,
        editorFocusState,
        editorDataState,
        verticalScrollStateModel,
        totalPaddingTop,
        gutterLayoutState,
        editorModel,
        overrideInputMethodHandler,
        stickyLinesView,
        verticalScrollState,
        paddingTop,
        viewportState,
        templateChooserView,
        horizontalScrollState,
        bottomPadding,
        searchPanelView,
        runDebugPanelView,
        searchAndDebugPanelsCoordinates,
        fileStatusAndProblemsView,
        editorEntity,
      )
    )
  }
}
