/*
 * Composes the breakpoint icon for one gutter line. It hands BreakpointIcon the hover renderer,
 * the line number, that line's breakpoints and the icon size, all fixed when the instance is
 * built.
 */
package fleet.frontend.ui.editor

import noria.composable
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
        context.composable { context.BreakpointIcon(hoverRenderer, lineNumber, lineBreakpoints, breakpointIconSize) }
    }

}
