/*
 * Adapts a sticky-lines renderer entity to a (context, params) function; each call runs the
 * entity's renderer with the given context as receiver.
 */
package fleet.frontend.ui.editor

import noria.NoriaContext

internal class EditorEntityViewEditorEntityViewStickyLinesViewClosure1x1(
    val renderer: StickyLinesViewRendererEntity,
) : (NoriaContext, StickyLinesParams) -> Unit {
    override fun invoke(context: NoriaContext, params: StickyLinesParams) {
        with(renderer.renderer) {
            context.render(params)
        }
    }
}
