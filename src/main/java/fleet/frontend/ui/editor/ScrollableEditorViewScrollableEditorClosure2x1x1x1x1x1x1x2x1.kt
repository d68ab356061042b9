/*
 * Builds the focusable content of a scrollable editor each time it is invoked with a focus target
 * scope. Inside an overlay host keyed by ScrollableEditorViewHostKey, it centers the editor view
 * and tags its box with focus data and test markers. It then renders the editor body in one
 * boundary and, after a chain of checks, a sticky-lines layer in a second boundary. Every input
 * arrives through the constructor, and the same editorDataState, editorModel and gutterLayoutState
 * instances are handed to both boundaries.
 */
package fleet.frontend.ui.editor

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import fleet.compose.foundation.focusData
import fleet.compose.theme.overlay.OverlayHost
import fleet.compose.theme.testData
import noria.NoriaContext
import noria.StateCell
import noria.memo
import noria.ui.components.FocusTargetScope
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.EditorViewport
import noria.ui.components.editor.GutterLayout
import noria.ui.components.editor.InputMethodHandler
import noria.ui.components.editor.ScrollableEditorViewHostKey
import noria.ui.components.editor.createEditorId
import noria.ui.core.ScrollState
import noria.ui.core.boundary

/**
 * Two scroll cells are captured: verticalScrollStateModel goes only to the editor body, while
 * verticalScrollState is read only by the sticky-lines check.
 */
internal class ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1(
    private val editorDataState: State<EditorData>,
    private val editorFocusRequester: FocusRequester,
    private val verticalScrollStateModel: StateCell<ScrollState>,
    private val totalPaddingTop: State<Dp>,
    private val gutterLayoutState: MutableState<GutterLayout?>,
    private val editorModel: EditorModel,
    private val overrideInputMethodHandler: InputMethodHandler?,
    private val stickyLinesView: ((NoriaContext, StickyLinesParams) -> Unit)?,
    private val verticalScrollState: StateCell<ScrollState>,
    private val paddingTop: Dp,
    private val viewportState: MutableState<EditorViewport?>,
) : Function1<FocusTargetScope, Unit> {
    override fun invoke(focusTargetScope: FocusTargetScope) {
        focusTargetScope.OverlayHost(ScrollableEditorViewHostKey) {
            // The centering input is wrapped in memo over a closure that reads only
            // editorDataState.
            val centered = memo(ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1x1x1(editorDataState))
            centeredEditorView(centered) {
                // Focus data is given as a closure over editorDataState rather than as a fixed
                // value, and the test keys expose the focus requester and an appearance marker to
                // test lookups.
                val modifier = Modifier
                    .focusData(ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1x1x2x1(editorDataState))
                    .testData(EditorViewKeys.focusRequester, editorFocusRequester)
                    .testData(EditorViewKeys.appeared, Unit)
                // propagateMinConstraints passes the box's minimum size down, so the editor body
                // is at least as large as the box.
                Box(modifier, propagateMinConstraints = true) {
                    // The new editor id is made inside this box and is passed only to the editor
                    // body boundary.
                    val editorId = createEditorId()
                    boundary(
                        ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1x1x2x2x1(
                            verticalScrollStateModel,
                            editorDataState,
                            totalPaddingTop,
                            gutterLayoutState,
                            editorModel,
                            editorId,
                            overrideInputMethodHandler,
                        ),
                    )
                    // Sticky lines are drawn only when a view is supplied and the editor settings enable them
                    if (stickyLinesView != null) {
                        // Both checks are memoized booleans, and settings are read only after the
                        // scroll and padding check and then the viewport check both pass.
                        if (memo(ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1x1x2x2x2(verticalScrollState, paddingTop))) {
                            if (memo(ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1x1x2x2x3(viewportState))) {
                                val settings: StickyLinesSettings =
                                    memo(ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1x1x2x2x4(editorDataState))
                                // The destructuring depends on the component order of
                                // StickyLinesSettings: enabled, then maxCount, then extraScroll.
                                val (enabled, maxCount, extraScroll) = settings
                                if (enabled) {
                                    // This boundary also takes the enclosing receiver and the
                                    // caller's focusTargetScope, plus maxCount and extraScroll
                                    // from the settings.
                                    boundary(
                                        ScrollableEditorViewScrollableEditorClosure2x1x1x1x1x1x1x2x1x1x2x2x5(
                                            this,
                                            stickyLinesView,
                                            viewportState,
                                            editorDataState,
                                            editorModel,
                                            gutterLayoutState,
                                            maxCount,
                                            extraScroll,
                                            focusTargetScope,
                                        ),
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
