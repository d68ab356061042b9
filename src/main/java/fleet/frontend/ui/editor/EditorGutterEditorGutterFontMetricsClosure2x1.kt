/*
 * Chooses the monospaced font metrics for an editor gutter from a NoriaContext, based on the
 * editor data's meta.
 */
package fleet.frontend.ui.editor

import noria.NoriaContext
import noria.ui.components.editor.AlignSymbolsByGrid
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.MonospacedFontMetrics
import noria.ui.components.editor.gridAlignedMonospacedEditorFontMetrics
import noria.ui.components.editor.paragraphMonospacedEditorFontMetrics

internal class EditorGutterEditorGutterFontMetricsClosure2x1(
    private val editorData: EditorData
) : (NoriaContext) -> MonospacedFontMetrics {
    override fun invoke(context: NoriaContext): MonospacedFontMetrics {
        // Grid-aligned metrics are used only when the meta contains AlignSymbolsByGrid; in every
        // other case, paragraph metrics are used.
        return if (editorData.meta.contains(AlignSymbolsByGrid)) {
            context.gridAlignedMonospacedEditorFontMetrics()
        }
        else {
            context.paragraphMonospacedEditorFontMetrics()
        }
    }
}
