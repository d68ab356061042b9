/*
 * Derives the gutter's EditorViewSettings from the EditorData state, reading its value on every
 * call so the latest data is used; the context is ignored.
 */
package fleet.frontend.ui.editor

import androidx.compose.runtime.State
import noria.NoriaContext
import noria.ui.components.editor.EditorData

internal class EditorGutterGutterLayoutClosure(
    private val editorDataState: State<EditorData>
) : (NoriaContext) -> EditorViewSettings {
    override fun invoke(context: NoriaContext): EditorViewSettings {
        return editorViewSettings(editorDataState.value)
    }
}
