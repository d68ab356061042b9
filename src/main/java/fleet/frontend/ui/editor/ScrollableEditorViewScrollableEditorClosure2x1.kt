/*
 * Builds the column of a scrollable editor. It subscribes to the status bar cell and the total top
 * padding cell, then passes their states, along with every value it was given, to the closure that
 * lays out the body.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Dp

import fleet.common.document.EditorEntity
import fleet.compose.runtime.CellConsumer

import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.ui.components.FocusTargetScope
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.InputMethodHandler
import noria.ui.core.ScrollState

/** The column of a scrollable editor: hands the status bar data and the top padding on as states. */
internal class ScrollableEditorViewScrollableEditorClosure2x1(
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
  private val statusBar: Cell<EditorStatusBarData>,
  private val totalPaddingTop: Cell<Dp>,
) : (ColumnScope) -> Unit {
  override fun invoke(columnScope: ColumnScope) {
    // The column scope is used as a Noria context, which the cell consumers are called on.
    val context = columnScope as NoriaContext
    // The consumers nest, so the inner closure gets both states. A change in either cell reaches
    // the body through them. The total top padding is paddingTop plus the height of the search and
    // debug panels in dp. For example, 8 dp plus panels 60 px high at density 2 gives 38 dp.
    context.CellConsumer(statusBar) { statusBarState ->
      CellConsumer(totalPaddingTop) { totalPaddingTopState ->
        ScrollableEditorViewScrollableEditorClosure2x1x1(
          editorData, searchAndDebugPanelsCoordinates, verticalScrollState, paddingTop, horizontalScrollState,
          fileStatusAndProblemsView, editorEntity, editorModel, overrideInputMethodHandler, stickyLinesView,
          templateChooserView, searchPanelView, runDebugPanelView, columnScope,
        ).invoke(this, statusBarState, totalPaddingTopState)
      }
    }
  }
}
