/*
 * Composes the gutter widget for one interval. It passes GutterWidget the editor data state, the
 * interval's start position and the GutterWidget payload stored as the interval's data.
 */
package fleet.frontend.ui.editor

import noria.composable
import andel.intervals.Interval
import andel.lines.GutterWidget

import androidx.compose.runtime.State

import noria.NoriaContext
import noria.ui.components.editor.EditorData

internal class EditorGutterEditorGutterClosure2x3x1x1x1x1x3(
    private val editorDataState: State<EditorData>,
    private val widgetInterval: Interval<*, GutterWidget>,
) : (NoriaContext) -> Unit {
    override fun invoke(context: NoriaContext) {
        context.composable { context.GutterWidget(editorDataState, widgetInterval.from, widgetInterval.data) }
    }

}
