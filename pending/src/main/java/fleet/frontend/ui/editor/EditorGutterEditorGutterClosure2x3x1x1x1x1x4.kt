package fleet.frontend.ui.editor

import androidx.compose.ui.unit.DpSize

import noria.NoriaContext
import noria.ui.components.editor.GutterHoverWidget

internal class EditorGutterEditorGutterClosure2x3x1x1x1x1x4(
    private val hoverRenderer: GutterHoverWidget,
    private val lineNumber: Long,
    private val lineBreakpoints: Collection<EditorBreakpoint>,
    private val breakpointIconSize: DpSize,
) : (NoriaContext) -> Unit {
    override fun invoke(context: NoriaContext) {
        BreakpointIcon(context, hoverRenderer, lineNumber, lineBreakpoints, breakpointIconSize)
    }

}
