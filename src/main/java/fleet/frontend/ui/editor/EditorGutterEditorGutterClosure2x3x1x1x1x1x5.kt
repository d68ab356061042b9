/*
 * Composes the hovered widget's icon from the captured hover renderer, sized with the icon size
 * that breakpoint icons also use.
 */
package fleet.frontend.ui.editor

import noria.composable
import androidx.compose.ui.unit.DpSize

import noria.NoriaContext
import noria.ui.components.editor.GutterHoverWidget

internal class EditorGutterEditorGutterClosure2x3x1x1x1x1x5(
    private val hoverRenderer: GutterHoverWidget,
    private val breakpointIconSize: DpSize,
) : (NoriaContext) -> Unit {
    override fun invoke(context: NoriaContext) {
        context.composable { context.HoveredWidgetIcon(hoverRenderer, breakpointIconSize) }
    }

}
