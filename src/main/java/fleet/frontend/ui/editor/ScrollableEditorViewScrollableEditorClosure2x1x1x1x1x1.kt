/*
 * Lays out the editor body as a box that takes the column's remaining height. The focus target
 * holding the editor comes first, then the overlays aligned over it. In a Compose box, later
 * children draw above earlier ones, so the scroll bars, marks and panels stay on top of the text.
 * The vertical scroll state feeds the editor, the marks and the vertical bar. The gutter layout
 * state goes both to the editor and to the horizontal bar.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Dp

import fleet.common.document.EditorEntity

import noria.Cell
import noria.NoriaColumnScope
import noria.NoriaContext
import noria.StateCell
import noria.composable
import noria.ui.components.FocusTargetScope
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.EditorViewport
import noria.ui.components.editor.GutterLayout
import noria.ui.components.editor.InputMethodHandler
import noria.ui.components.focusTarget
import noria.ui.core.ScrollState
import noria.ui.withModifier

/**
 * The editor body: the focusable editor (with the template chooser and sticky lines), and over it the horizontal
 * scroll bar, the scroll bar marks, the floating panels and the vertical scroll bar.
 */
internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1(
  private val column: ColumnScope,
  private val editorFocusRequester: FocusRequester,
  private val editorFocusState: MutableState<FocusState?>,
  private val editorDataState: State<EditorData>,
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
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    // Weight 1 gives the body all the column's height left after the unweighted status bar.
    val bodyModifier = with(column) { Modifier.weight(1f) }.fillMaxWidth()
    Box(context, bodyModifier) { boxScope: BoxScope ->
      val box = boxScope as NoriaContext
      // The focus target fills the box and holds the editor, the sticky lines and the template
      // chooser. Its closure gets the focus requester and records the focus state.
      box.focusTarget(Modifier.fillMaxSize(),
                      ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2(
                        editorDataState, editorFocusRequester, verticalScrollStateModel, totalPaddingTop, gutterLayoutState,
                        editorModel, overrideInputMethodHandler, stickyLinesView, verticalScrollState, paddingTop,
                        viewportState, templateChooserView, editorFocusState))
      // The horizontal bar sits at the bottom across the full width. Its closure gets the gutter
      // layout state along with the horizontal scroll state.
      withModifier(box, with(boxScope) { Modifier.align(Alignment.BottomStart) }.fillMaxWidth(),
                   ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x1(gutterLayoutState, horizontalScrollState, editorDataState))
      // Scroll bar marks run along the end edge. They are placed from the vertical scroll state,
      // the total top padding and the bottom padding.
      withModifier(box, with(boxScope) { Modifier.align(Alignment.TopEnd) }.fillMaxHeight()) { marks ->
        marks.composable { marks.scrollbarMarks(editorDataState, verticalScrollState, totalPaddingTop, bottomPadding) }
      }
      box.composable {
        // The panels column is pushed down by the passed paddingTop only, not the total, because
        // the total already includes these panels' own height.
        Column(with(boxScope) { Modifier.align(Alignment.TopEnd) }.padding(top = paddingTop), horizontalAlignment = Alignment.End) {
          // This closure lays out the search, debug and file-status panels and gets the
          // coordinates holder. The text's top padding is derived from those coordinates.
          ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x3(
            searchPanelView, runDebugPanelView, searchAndDebugPanelsCoordinates, fileStatusAndProblemsView, editorEntity,
            editorDataState, editorFocusRequester,
          ).invoke(NoriaColumnScope(currentComposer, this))
        }
      }
      // The vertical bar comes last, so it draws above the marks and panels at the same edge.
      withModifier(box, with(boxScope) { Modifier.align(Alignment.TopEnd) }.fillMaxHeight(),
                   ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x3x4(verticalScrollStateModel, editorDataState))
    }
  }
}
