/*
 * Composes the editor area inside a focus target scope. One Layout holds the editor content and,
 * if given, the template chooser. Its modifier ties the area to the editor's focus requester, to
 * focus-change tracking and to the editor focus binding group. The class is a function object, so
 * an instance is passed where a lambda is expected, and its fields are the values it captures.
 * Most fields go unchanged to the closure that builds the editor content.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.Layout
import noria.composable
import androidx.compose.ui.unit.Dp

import fleet.compose.foundation.focusBindingGroup
import fleet.frontend.editor.EditorLayoutFocusPlace

import noria.NoriaContext
import noria.StateCell
import noria.ui.components.FocusTargetScope
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.EditorViewport
import noria.ui.components.editor.GutterLayout
import noria.ui.components.editor.InputMethodHandler
import noria.ui.core.ScrollState

/**
 * editorFocusState is not forwarded to the editor content; its only use is in the focus-change
 * callback on the layout.
 */
internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2(
    private val editorDataState: State<EditorData>,
    private val editorFocusRequester: FocusRequester,
    private val verticalScrollStateModel: StateCell<ScrollState>,
    private val totalPaddingTop: State<Dp>,
    private val gutterLayoutState: MutableState<GutterLayout?>,
    private val editorModel: EditorModel,
    private val overrideInputMethodHandler: InputMethodHandler?,
    private val stickyLinesView: (NoriaContext.(StickyLinesParams) -> Unit)?,
    private val verticalScrollState: StateCell<ScrollState>,
    private val paddingTop: Dp,
    private val viewportState: MutableState<EditorViewport?>,
    private val templateChooserView: (FocusTargetScope.() -> Unit)?,
    private val editorFocusState: MutableState<FocusState?>,
) : (FocusTargetScope) -> Unit {
    /**
     * listOfNotNull drops templateChooserView when it is null, so the Layout gets one child in
     * that case and two otherwise, and each function is wrapped in a composable lambda that calls
     * it with the same scope. The same editorFocusRequester goes both to the editor content and to
     * the layout's focusRequester modifier. Placement of the children is left to
     * TemplateChooserMeasurePolicy.
     */
    override fun invoke(scope: FocusTargetScope) {
        // The editor itself and, when present, the template chooser are laid out side by side
        scope.composable { Layout(
            listOfNotNull<(FocusTargetScope) -> Unit>(
                ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1(
                    editorDataState,
                    editorFocusRequester,
                    verticalScrollStateModel,
                    totalPaddingTop,
                    gutterLayoutState,
                    editorModel,
                    overrideInputMethodHandler,
                    stickyLinesView,
                    verticalScrollState,
                    paddingTop,
                    viewportState,
                ),
                templateChooserView
            ).map { f -> @Composable { f(scope) } },
            modifier = Modifier
                .focusRequester(editorFocusRequester)
                .onFocusChanged(ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x2(editorFocusState))
                .focusBindingGroup(EditorLayoutFocusPlace.Editor),
            TemplateChooserMeasurePolicy
        ) }
    }
}
