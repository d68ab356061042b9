/*
 * Renders an editor layout's status bar. It remembers a cell of status bar data derived from the
 * layout and feeds that cell to the shared StatusBarStateConsumerLambda, which draws the bar from
 * the cell's state.
 */
package fleet.frontend.ui.editor

import fleet.compose.runtime.CellConsumer
import fleet.compose.runtime.rememberCell
import fleet.frontend.editor.EditorLayoutEntity
import noria.NoriaContext

internal class EditorEntityViewEditorLayoutEntityViewExtensionsClosure1x3x1x1x7x1(
    val editorLayout: EditorLayoutEntity,
) : (NoriaContext) -> Unit {
    override fun invoke(context: NoriaContext) {
        val statusBarDataCell = context.rememberCell(
            EditorEntityViewEditorLayoutEntityViewExtensionsStatusBarDataCellClosure1x3x1x1x7x1x1(editorLayout)
        )
        context.CellConsumer(
            statusBarDataCell,
            StatusBarStateConsumerLambda
        )
    }
}
