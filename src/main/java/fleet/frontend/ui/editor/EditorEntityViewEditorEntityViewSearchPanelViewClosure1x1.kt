/*
 * Renders the search panel for an editor. Each invoke first remembers a cell built from the
 * editor, then hands that cell to a consumer built from the search session. The editor only feeds
 * the cell, and the search session only feeds the consumer that renders from it.
 */
package fleet.frontend.ui.editor

import fleet.common.document.EditorEntity
import fleet.compose.runtime.CellConsumer
import fleet.compose.runtime.rememberCell
import fleet.frontend.editor.TextSearchSessionComponentEntity
import noria.NoriaContext

internal class EditorEntityViewEditorEntityViewSearchPanelViewClosure1x1(
    val editor: EditorEntity,
    val searchSession: TextSearchSessionComponentEntity,
) : (NoriaContext) -> Unit {
    override fun invoke(context: NoriaContext) {
        val textSearchSessionCell = context.rememberCell(
            EditorEntityViewEditorEntityViewSearchPanelViewTextSearchSessionCellClosure1x1x1(editor)
        )
        // The cell is created before CellConsumer because the consumer reads it, so these two
        // steps must stay in this order.
        context.CellConsumer(
            textSearchSessionCell,
            EditorEntityViewEditorEntityViewSearchPanelViewClosure1x1x1(searchSession)
        )
    }
}
