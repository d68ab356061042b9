/*
 * Lays out one row of the editor search panel. An optional ToggleReplaceButton comes first, then a
 * right-aligned Column whose content is built by EditorSearchPanelEditorSearchPanelClosure2x1x1.
 * All inputs are fixed at construction. The shared focusTargets list puts the toggle into the same
 * keyboard traversal as the column's controls.
 */
package fleet.frontend.ui.editor

import noria.composable
import noria.NoriaContext
import noria.NoriaColumnScope
import androidx.compose.runtime.currentComposer
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import fleet.compose.theme.markTestSubtree
import fleet.frontend.editor.SearchMode
import fleet.frontend.editor.TextSearchEditor
import fleet.frontend.editor.TextSearchSessionEntity
import fleet.util.EnumSet

/**
 * Used as a RowScope block. The two Boolean flags choose which children appear. The State values
 * are handed on without being read here, so the children read them when they compose.
 */
internal class EditorSearchPanelEditorSearchPanelClosure2x1(
    private val isReplaceAllowed: Boolean,
    private val session: TextSearchSessionEntity,
    private val findFieldFocusRequester: FocusRequester,
    private val toggleReplaceFocusRequester: FocusRequester,
    private val focusTargets: List<FocusRequester>,
    private val availableSearchModes: EnumSet<SearchMode>,
    private val isOnlyReplace: Boolean,
    private val hasError: State<Boolean>,
    private val editor: State<TextSearchEditor>,
    private val isReplaceActive: Boolean,
) : (RowScope) -> Unit {
    /**
     * The row must also be a NoriaContext, or the cast throws ClassCastException. The body then
     * runs inside that context's composable block.
     */
    override fun invoke(row: RowScope) {
    (row as NoriaContext).composable {
        with(row) {
            // When false, no toggle is emitted and toggleReplaceFocusRequester is attached to no
            // node during this invocation.
            if (isReplaceAllowed) {
                ToggleReplaceButton(
                    session = session,
                    findFieldFocusRequester = findFieldFocusRequester,
                    modifier = Modifier
                        .padding(start = 2.dp, top = 4.dp, end = 4.dp)
                        .focusRequester(toggleReplaceFocusRequester)
                        .focusProperties(focusTraversalProvider(toggleReplaceFocusRequester, focusTargets))
                )
            }

            // The Column is tagged with SearchWidgetKeys.panelPath for test lookup. Its content
            // wraps the ColumnScope receiver and currentComposer in a NoriaColumnScope, so the
            // nested closure gets the same context type this row relies on.
            Column(
                modifier = Modifier.markTestSubtree(SearchWidgetKeys.panelPath),
                horizontalAlignment = Alignment.End,
                content = { EditorSearchPanelEditorSearchPanelClosure2x1x1(
                    availableSearchModes,
                    isOnlyReplace,
                    hasError,
                    session,
                    editor,
                    focusTargets,
                    isReplaceActive
                ).invoke(NoriaColumnScope(currentComposer, this)) }
            )
        }
      }
  }
}
