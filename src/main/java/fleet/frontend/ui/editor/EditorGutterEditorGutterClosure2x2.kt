/*
 * Forwards each draw call to the painter the storage currently holds, and draws nothing while it
 * holds null.
 */
package fleet.frontend.ui.editor

import androidx.compose.ui.graphics.drawscope.DrawScope

import noria.Storage

internal class EditorGutterEditorGutterClosure2x2(
    private val painter: Storage<((DrawScope) -> Unit)?>,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        painter.value?.invoke(scope)
    }
}
